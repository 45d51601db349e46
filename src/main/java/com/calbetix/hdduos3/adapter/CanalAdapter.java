/*
 * RecyclerView adapter that draws one row per Canal: number and name, the current program's title,
 * its start and end hours with a bar of elapsed time, and the channel logo loaded with Glide. The
 * list comes in through setCanais and is read on each bind. Click callbacks set through
 * setRowClick and setItemClick are attached when each view holder is built. The SectionIndexer
 * methods treat every channel as its own section.
 */
package com.calbetix.hdduos3.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calbetix.hdduos3.R;
import com.calbetix.hdduos3.entities.Canal;
import com.calbetix.hdduos3.fragment.CanalFragment;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class CanalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SectionIndexer {

    private List<Canal> canais;
    private LayoutInflater inflater;
    private CanalFragment.ItemClickIntoViewAdapter itemClick;
    private CanalFragment.ItemClickIntoViewAdapter rowClick;
    private Context context;

    public CanalAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Only stores the reference and does not notify the RecyclerView, so callers must call
     * notifyDataSetChanged after swapping the list. Until it is called, getItemCount reports 0.
     */
    public void setCanais(List<Canal> canais) {
        this.canais = canais;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_canal, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Canal c = canais.get(position);
        MyViewHolder mHolder = (MyViewHolder) holder;
        mHolder.canal.setText(String.format("%s - %s", c.numero, c.canal));

        // Times are shown only when a start exists, and both strings must match the yyyy-MM-dd
        // HH:mm:ss pattern. If one fails to parse, its Calendar keeps the current time.
        if (c.grade != null && c.grade.inicio != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Calendar c1 = Calendar.getInstance();
            Calendar c2 = Calendar.getInstance();
            try {
                c1.setTime(sdf.parse(c.grade.inicio));
                c2.setTime(sdf.parse(c.grade.fim));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            String format = String.format("%02d:%02d - %02d:%02d", c1.get(Calendar.HOUR_OF_DAY), c1.get(Calendar.MINUTE),
                    c2.get(Calendar.HOUR_OF_DAY), c2.get(Calendar.MINUTE));
            mHolder.horario.setText(format);
            long total = c2.getTime().getTime() - c1.getTime().getTime();
            // Example: 20:00 to 21:00 with the clock at 20:15 gives total 3,600,000 ms, now
            // 900,000 ms and valor 25. Before the start the value is negative and after the end it
            // is above 100, and ProgressBar clamps it to its range. Equal start and end give 0.
            long now = Calendar.getInstance().getTime().getTime() - c1.getTime().getTime();
            // percentage of the program already elapsed
            int valor = total != 0 ? (int) ((now * 100) / total) : 0;
            mHolder.progresso.setProgress(valor);
            mHolder.progresso.setVisibility(View.VISIBLE);

            if (c.numero == 639) {
                Log.d("progress", "c1= " + c1.getTime().getTime() + " c2=" + c2.getTime().getTime() + ", dif=" + now + ", vlr=" + valor);
            }

        } else {
            mHolder.horario.setText("Horário - sem informação");
            mHolder.progresso.setVisibility(View.GONE);
        }

        // A missing or empty title falls back to fixed text, so a recycled row never keeps the
        // previous channel's title.
        if (c.grade != null && c.grade.titulo != null && !c.grade.titulo.equals("")) {
            mHolder.informacao.setText(c.grade.titulo);
        } else {
            mHolder.informacao.setText("Sem informação");
        }

        // Clears the recycled holder's previous logo so the wrong channel's image is not shown
        // while Glide loads this one.
        mHolder.logo.setImageDrawable(null);
        Glide.with(context).load(c.imagem)
                .dontAnimate()
                .into(mHolder.logo);

    }

    @Override
    public int getItemCount() {
        return canais == null ? 0 : canais.size();
    }


    /**
     * Holds one row's views. Its listeners call back with the clicked view's id and the holder's
     * adapter position, which is RecyclerView.NO_POSITION once the item has been removed.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView logo;
        public TextView canal;
        public TextView informacao;
        public TextView horario;
        public ImageButton moreInfo;
        public ProgressBar progresso;
        public LinearLayout container;

        public MyViewHolder(View itemView) {
            super(itemView);

            logo = (CircleImageView) itemView.findViewById(R.id.logo_canal);
            canal = (TextView) itemView.findViewById(R.id.canal);
            informacao = (TextView) itemView.findViewById(R.id.informacao);
            horario = (TextView) itemView.findViewById(R.id.horario);
            progresso = (ProgressBar) itemView.findViewById(R.id.progresso);
            moreInfo = (ImageButton) itemView.findViewById(R.id.more_info);
            container = (LinearLayout) itemView.findViewById(R.id.container);

            // rowClick and itemClick are read only here, so they must be set before rows are first
            // created. Holders built earlier never get a listener.
            if (rowClick != null){
                container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rowClick.onClick(v.getId(), getAdapterPosition());
                    }
                });
            }

            if (itemClick != null) {
                moreInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemClick.onClick(v.getId(), getAdapterPosition());
                    }
                });
            }
        }
    }

    public void setItemClick(CanalFragment.ItemClickIntoViewAdapter itemClick) {
        this.itemClick = itemClick;
    }

    public void setRowClick(CanalFragment.ItemClickIntoViewAdapter rowClick) {
        this.rowClick = rowClick;
    }

    /**
     * Every channel is its own section, so the array has one entry per item.
     */
    @Override
    public Object[] getSections() {
        return canais.toArray();
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Clamps past the end to the last index: with 10 channels, position 12 gives 9. An empty
        // list gives -1.
        return position >= canais.size() ? canais.size()-1 : position;
    }
}
