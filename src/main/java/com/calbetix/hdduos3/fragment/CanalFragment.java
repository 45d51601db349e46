/*
 * Shows the selected operator's channels, filters them by name, number or current program title,
 * opens program details and sends a tapped channel's number to the connected device. The full
 * list, canaisOficialList, comes from Main2Activity when it already holds one; otherwise
 * ChannelTask fetches it and hands it back there. canais holds only the latest filter result.
 * ChannelTask fetches, filters or clears in the background and rebinds the adapter on the UI
 * thread, while InformationTask loads a program description. init, run from onCreateView, must
 * come before any task, since the tasks use the adapter and dialogs it builds.
 */
package com.calbetix.hdduos3.fragment;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.calbetix.hdduos3.R;
import com.calbetix.hdduos3.activity.Main2Activity;
import com.calbetix.hdduos3.adapter.CanalAdapter;
import com.calbetix.hdduos3.application.App;
import com.calbetix.hdduos3.business.Actions;
import com.calbetix.hdduos3.business.CanalBusiness;
import com.calbetix.hdduos3.entities.Canal;
import com.calbetix.hdduos3.entities.Informacao;
import com.calbetix.hdduos3.exception.WebException;
import com.calbetix.hdduos3.helper.CustomComparator;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import xyz.danoz.recyclerviewfastscroller.sectionindicator.title.SectionTitleIndicator;
import xyz.danoz.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;

public class CanalFragment extends Fragment {

    private CanalAdapter adapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private VerticalRecyclerViewFastScroller verticalRecyclerViewFastScroller;
    private LinearLayoutManager layoutManager;
    private List<Canal> canais;
    private ItemClickIntoViewAdapter itemClickIntoViewAdapter;
    private CanalBusiness canalBusiness;
    /**
     * dialog covers channel loading and filtering, dCarregando covers the program-details fetch,
     * and epgInfo shows the fetched description; init builds all three.
     */
    private AlertDialog dialog, dCarregando, epgInfo;
    /**
     * Read from App in onViewCreated; stays 0 when no operator is set, and a swipe refresh then
     * still fetches with 0.
     */
    private int idOperadora;
    private List<Canal> canaisOficialList;
    /**
     * Holds one of the SEARCH_ constants; onCreateView sets it to SEARCH_CANAL and the options
     * menu changes it, and the next submitted query uses it.
     */
    private int searchSelecionado = 0;
    private static final int SEARCH_CANAL = 1;
    private static final int SEARCH_PROGRAMA = 2;
    private static final int SEARCH_NUMERO = 3;


    /**
     * Static, so it is shared by all instances and keeps its value when the fragment is recreated
     * in the same process; it is toggled between 1 and 2 and passed to CustomComparator.
     */
    private static int ordenacao = 1;
    private SearchView searchView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_canal, container, false);
        init(v);
        setHasOptionsMenu(true);
        searchSelecionado = SEARCH_CANAL;
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A zero operator means none is configured, so no load starts and the list stays empty.
        if (App.getInstance().getOperadora() != 0) {
            idOperadora = App.getInstance().getOperadora();
            // Reuses the list the activity kept from an earlier load, so coming back to this
            // fragment does not refetch.
            canaisOficialList = ((Main2Activity)getActivity()).getCanaisOficialList();
            carregarCanais();
        }else{
            Toast.makeText(getContext(), "Selecione uma operadora em configurações", Toast.LENGTH_SHORT).show();
        }
    }

    private void carregarCanais() {
        // Only a missing or empty cached list causes a network fetch; otherwise the cached list is
        // rebound, so once a list is loaded a swipe refresh makes no request.
        if (canaisOficialList != null && canaisOficialList.size() > 0) {
            updateList();
        }else{
            new ChannelTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void init(View v) {
        canalBusiness = new CanalBusiness();
        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerview);
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(getListenerSwipeRefresh());
        verticalRecyclerViewFastScroller = (VerticalRecyclerViewFastScroller) v.findViewById(R.id.fast_scroller);
        // The fast scroller tracks the list's scroll position through this listener;
        // setRecyclerView below lets dragging the scroller move the list.
        recyclerView.addOnScrollListener(verticalRecyclerViewFastScroller.getOnScrollListener());

        // The item click opens program details. The position indexes the filter result while it is
        // non-empty, which matches what the adapter shows after a search.
        itemClickIntoViewAdapter = new ItemClickIntoViewAdapter() {
            @Override
            public void onClick(int idView, int position) {
                Canal canal;
                if (canais != null && canais.size() > 0){
                    canal = canais.get(position);
                }else{
                    canal = canaisOficialList.get(position);
                }

                // Details are fetched only when the channel has a current program with a positive
                // id and a non-null stCanal; otherwise the tap does nothing.
                if (canal.grade != null) {
                    if (canal.grade.idPrograma > 0 && canal.grade.stCanal != null) {
                        new InformationTask(canal.grade.idPrograma, idOperadora, canal.grade.stCanal).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }
        };
        adapter = new CanalAdapter(getContext());
        adapter.setItemClick(itemClickIntoViewAdapter);
        // The row click sends the channel number to the device as a text command, for example prog
        // 12 for channel 12.
        adapter.setRowClick(new ItemClickIntoViewAdapter() {
            @Override
            public void onClick(final int idView, int position) {
                final Canal c;
                if (canais != null && canais.size() > 0){
                    c = canais.get(position);
                }else{
                    c = canaisOficialList.get(position);
                }

                // The command is written on a worker thread so stream I/O stays off the UI thread.
                // The toast is posted through the activity's handler rather than shown from this
                // thread. The activity is taken here, as the fragment may be detached by then.
                final Main2Activity activity = (Main2Activity) getActivity();
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        PrintStream out = activity.getOut();
                        if (out != null) {
                            Log.d("Canal", c.numero + "");
                            Actions.write("prog " + c.numero, out);
                        } else {
                            activity.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(activity, "Seu aparelho não está conectado", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                });
                t.start();
            }
        });
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setAdapter(adapter);
        // Declares that item changes never resize the RecyclerView itself, so it can skip
        // re-measuring on data updates.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        verticalRecyclerViewFastScroller.setRecyclerView(recyclerView);
        SectionTitleIndicator sectionTitleIndicator = (SectionTitleIndicator) v.findViewById(R.id.fast_scroller_section_title_indicator);
        verticalRecyclerViewFastScroller.setSectionIndicator(sectionTitleIndicator);

        createDialogLoad();

        // ChannelTask shows this dialog for fetches and searches; it cannot be cancelled, so it
        // blocks the screen until onPostExecute dismisses it.
        AlertDialog.Builder b = new AlertDialog.Builder(getContext());
        b.setTitle("Aguarde");
        b.setMessage("Aguarde, carregando os canais");
        b.setCancelable(false);
        dialog = b.create();

        AlertDialog.Builder b2 = new AlertDialog.Builder(getContext());
        b2.setTitle("Informação");
        b2.setMessage("Detalhes");
        b2.setNeutralButton("Fechar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // epgInfo is built once; InformationTask replaces its message before each show.
        epgInfo = b2.create();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_canais, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        if (searchItem != null) {
            // The SearchView is the menu item's action view; when the menu has no action_search
            // item, no query listener is installed.
            searchView = (SearchView) searchItem.getActionView();
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Submitting filters the full list by the field in searchSelecionado, and the
                    // result replaces the adapter's data.
                    new ChannelTask(query).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    searchView.clearFocus();
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Only an emptied query triggers work here, restoring the full list without a
                    // dialog; typing alone never filters.
                    if (newText.isEmpty()) {
                        new ChannelTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        searchView.clearFocus();
                    }
                    return false;
                }
            });
        }
        if (searchView != null) {
            // Ties the SearchView to the activity's searchable configuration from the
            // SearchManager.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // canal and programa return true directly, while numero and ordenacao fall through to the
        // superclass call after their handling.
        if (id == R.id.canal) {
            searchSelecionado = SEARCH_CANAL;
            item.setChecked(true);
            return true;
        } else if (id == R.id.programa){
                searchSelecionado = SEARCH_PROGRAMA;
            item.setChecked(true);
            return true;
        }else if (id == R.id.numero){
            searchSelecionado = SEARCH_NUMERO;
            item.setChecked(true);
        }else if (id == R.id.ordenacao){
            // Flips the order between 1 and 2, then sorts the full list in place, if one is loaded,
            // and shows it.
            if (ordenacao == 1){
                ordenacao = 2;
            }else{
                ordenacao = 1;
            }

            if (canaisOficialList != null) {
                Collections.sort(canaisOficialList, new CustomComparator(ordenacao));
            }
            updateList();
        }

        return super.onOptionsItemSelected(item);
    }

    @NonNull
    private SwipeRefreshLayout.OnRefreshListener getListenerSwipeRefresh() {
        return new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                carregarCanais();
            }
        };
    }

    /**
     * Always binds the full list, never the filtered canais, and drops the filter result so taps
     * index the full list too.
     */
    private void updateList() {
        canais = null;
        adapter.setCanais(canaisOficialList);
        adapter.notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Built once, so InformationTask shows and dismisses the same dialog instance.
     */
    private void createDialogLoad(){
        AlertDialog.Builder b = new AlertDialog.Builder(getContext());
        b.setTitle("Carregando");
        b.setMessage("Aguarde enquanto carregamos as informações");
        b.setCancelable(false);
        dCarregando = b.create();
    }

    /**
     * Callback contract used by OnClickListenerRecyclerView: a tap and a long press, each with the
     * child view and its adapter position.
     */
    public interface RecyclerViewOnClickListener {
        void onClick(View v, int position);
        void onLongClick(View view, int position);
    }

    /**
     * Set on CanalAdapter for item and row clicks; the handlers in this fragment use only the
     * position.
     */
    public interface ItemClickIntoViewAdapter {
        void onClick(int idView, int position);
    }

    /**
     * One task type does three jobs, chosen by constructor: no argument fetches the full list, a
     * search string filters it, and clear set to true resets to the full list. A non-empty message
     * after the background step means failure: onPostExecute toasts it and leaves the adapter's
     * data as it was.
     */
    private class ChannelTask extends AsyncTask<Void, Void, Void> {

        String message;
        int error = 0;
        private boolean clear = false;
        String search;

        public ChannelTask() {
        }

        public ChannelTask(String search) {
            this.search = search;
        }

        public ChannelTask(boolean clear) {
            this.clear = clear;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing needs no background work, so it shows no dialog; onPostExecute still calls
            // dismiss on it.
            if (!clear) {
                dialog.show();
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (message != null && !message.isEmpty()) {
                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            } else {
                if (clear) {
                    // canais is null when no search has run yet.
                    if (canais != null) {
                        canais.clear();
                    }
                    updateList();
                } else if (search != null && !search.isEmpty()) {
                    adapter.setCanais(canais);
                    adapter.notifyDataSetChanged();
                } else {
                    updateList();
                }
            }
            // Stops the pull-to-refresh spinner in every outcome, including failures.
            swipeRefreshLayout.setRefreshing(false);
            dialog.dismiss();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The clear job does all its work in onPostExecute.
            if (!clear) {
                if (search != null && !search.isEmpty()) {
                    // With no list loaded (no operator, or a failed fetch) there is nothing to
                    // filter, and the list shown stays empty.
                    if (canaisOficialList == null) {
                        return null;
                    }
                    // A name matches on a case-insensitive substring: the query spo matches a
                    // channel named Sports.
                    if (searchSelecionado == SEARCH_CANAL) {
                        canais = new ArrayList<>();
                        for (Canal c : canaisOficialList) {
                            if (c.canal.toLowerCase().contains(search.toLowerCase())) {
                                canais.add(c);
                            }
                        }
                    } else if (searchSelecionado == SEARCH_NUMERO){
                        // The query must parse as an int. 12 keeps only channels numbered 12,
                        // while abc throws before canais is replaced, so message is set and the
                        // previous result stays.
                        try {
                            int intv = Integer.parseInt(search);
                            canais = new ArrayList<>();
                            for (Canal c : canaisOficialList) {
                                if (c.numero == intv){
                                    canais.add(c);
                                }
                            }
                        }catch (Exception e){
                            message = "Insira um formato de número válido";
                        }
                    }else{
                        // Any other value, in practice SEARCH_PROGRAMA, matches the current
                        // program title case-insensitively; channels without a grade are skipped.
                        canais = new ArrayList<>();
                        for (Canal c : canaisOficialList) {
                            if (c.grade != null && c.grade.titulo.toLowerCase().contains(search.toLowerCase())) {
                                canais.add(c);
                            }
                        }
                    }

                } else {
                    try {
                        List<Canal> canals = canalBusiness.getCanais(idOperadora, 1);
                        // A null or empty response keeps the previous full list instead of
                        // replacing it with nothing.
                        if (canals != null && canals.size() > 0) {
                            canaisOficialList = canals;
                            ((Main2Activity)getActivity()).setCanaisOficialList(canaisOficialList);
                        }
                    } catch (WebException e) {
                        e.printStackTrace();
                        error = 1;
                        // The exception message becomes the toast text in onPostExecute.
                        message = e.getMessage();
                    }
                }
            }

            return null;
        }
    }

    /**
     * Fetches the description of a channel's current program for epgInfo while dCarregando is
     * shown.
     */
    private class InformationTask extends AsyncTask<Void, Void, Informacao> {
        int idPrograma, idOperadora;
        String stCanal;

        public InformationTask(int idPrograma, int idOperadora, String stCanal) {
            this.idPrograma = idPrograma;
            this.idOperadora = idOperadora;
            this.stCanal = stCanal;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dCarregando.show();
        }

        @Override
        protected void onPostExecute(Informacao informacao) {
            super.onPostExecute(informacao);
            dCarregando.dismiss();
            // A null result only closes the loading dialog and gives the user no message.
            if (informacao != null) {
                epgInfo.setMessage(informacao.descricao);
                epgInfo.show();
            }
        }

        @Override
        protected Informacao doInBackground(Void... params) {
            return canalBusiness.getInformation(idPrograma, idOperadora, stCanal);
        }
    }
}
