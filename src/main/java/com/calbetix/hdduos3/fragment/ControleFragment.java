/*
 * Acts as a remote-control keypad for the host Main2Activity. The digit and # buttons build a
 * channel string on screen. Ok, power, channel up/down and info send commands through the
 * activity's streams using Actions. Each command runs on a new worker thread, and any view change
 * after it is posted back through the activity's handler. onResume and every network action cast
 * getActivity() to Main2Activity, so the fragment must be hosted by it.
 */
package com.calbetix.hdduos3.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.calbetix.hdduos3.R;
import com.calbetix.hdduos3.activity.Main2Activity;
import com.calbetix.hdduos3.activity.SettingsActivity;
import com.calbetix.hdduos3.business.Actions;

public class ControleFragment extends Fragment implements View.OnClickListener {

    private Button btnConnect;
    private Button btn0;
    private Button btn1;
    private Button btn2;
    private Button btn3;
    private Button btn4;
    private Button btn5;
    private Button btn6;
    private Button btn7;
    private Button btn8;
    private Button btn9;
    private Button btnSust;
    private Button btnClear;
    private Button btnOk;
    private TextView textChannel;
    private ImageButton btnChUp;
    private ImageButton btnChDn;
    private ImageButton btnPower;
    private Button btnInfo;

    /**
     * Holds the digits and # typed so far. It starts empty, grows by one character per keypad
     * press and is reset only by clear, which runs on Clear and after Ok's write.
     */
    private String valueChannel = "";

    /**
     * Must run before setup, which registers listeners on these fields and would throw
     * NullPointerException if they were still null.
     */
    private void init(View v){
        this.btnConnect = (Button) v.findViewById(R.id.btnConnect);
        this.btnPower = (ImageButton) v.findViewById(R.id.btn_power);
        this.textChannel = (TextView) v.findViewById(R.id.textChannel);
        this.btn0 = (Button) v.findViewById(R.id.btn_0);
        this.btn1 = (Button) v.findViewById(R.id.btn_1);
        this.btn2 = (Button) v.findViewById(R.id.btn_2);
        this.btn3 = (Button) v.findViewById(R.id.btn_3);
        this.btn4 = (Button) v.findViewById(R.id.btn_4);
        this.btn5 = (Button) v.findViewById(R.id.btn_5);
        this.btn6 = (Button) v.findViewById(R.id.btn_6);
        this.btn7 = (Button) v.findViewById(R.id.btn_7);
        this.btn8 = (Button) v.findViewById(R.id.btn_8);
        this.btn9 = (Button) v.findViewById(R.id.btn_9);
        this.btnSust = (Button) v.findViewById(R.id.btn_sust);
        this.btnClear = (Button) v.findViewById(R.id.btn_clear);
        this.btnOk = (Button) v.findViewById(R.id.btnOk);
        this.btnChUp = (ImageButton) v.findViewById(R.id.btnUp);
        this.btnChDn = (ImageButton) v.findViewById(R.id.btnDown);
        this.btnInfo = (Button) v.findViewById(R.id.info);
    }

    /**
     * Routes every control's clicks to this fragment's onClick, which dispatches on the view id.
     */
    private void setup(){
        this.btnConnect.setOnClickListener(this);
        this.btnPower.setOnClickListener(this);
        this.btn0.setOnClickListener(this);
        this.btn1.setOnClickListener(this);
        this.btn2.setOnClickListener(this);
        this.btn3.setOnClickListener(this);
        this.btn4.setOnClickListener(this);
        this.btn5.setOnClickListener(this);
        this.btn6.setOnClickListener(this);
        this.btn7.setOnClickListener(this);
        this.btn8.setOnClickListener(this);
        this.btn9.setOnClickListener(this);
        this.btnSust.setOnClickListener(this);
        this.btnClear.setOnClickListener(this);
        this.btnOk.setOnClickListener(this);
        this.btnChDn.setOnClickListener(this);
        this.btnChUp.setOnClickListener(this);
        this.btnInfo.setOnClickListener(this);
    }

    /**
     * Hides the connect button once a connection exists; onResume applies the same rule from the
     * client's current state.
     */
    public void connected(){
        this.btnConnect.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_controle, container, false);
        this.init(v);
        this.setup();
        // Needed so the framework calls onCreateOptionsMenu and onOptionsItemSelected for this
        // fragment.
        setHasOptionsMenu(true);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rechecked on every resume because the connection may have opened or dropped while the
        // fragment was not visible.
        if (((Main2Activity) this.getActivity()).getTelnetClient().isConnected()) {
            this.btnConnect.setVisibility(View.GONE);
        } else {
            this.btnConnect.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Appends one key and redraws the whole buffer, so pressing 1, 2 then # shows 12#.
     */
    private void appendValue(String value){
        this.valueChannel += value;
        this.textChannel.setText(this.valueChannel);
    }

    private void applyChannel() {
        // The write runs on a worker thread. The clear is posted through the activity's handler
        // because views may only be changed on the UI thread. The activity is taken here, as the
        // fragment may be detached before the thread ends.
        final Main2Activity activity = (Main2Activity) getActivity();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // With buffer 12# the command sent is prog 12#; an empty buffer sends prog
                // followed by a single space.
                Actions.write("prog " + valueChannel, activity.getOut());
                activity.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        clear();
                    }
                });
            }
        });
        t.start();
    }

    /**
     * Empties both the display and the buffer. It touches a view, so it must run on the UI thread,
     * as it does from onClick and from the runnable posted in applyChannel.
     */
    private void clear(){
        this.textChannel.setText("");
        this.valueChannel = "";
    }

    /**
     * Sends the power command on a worker thread and posts nothing back, so the screen does not
     * change afterwards.
     */
    private void power(){
        final Main2Activity activity = (Main2Activity) getActivity();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                Actions.write("power", activity.getOut());
            }
        });
        t.start();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Keypad ids only append characters. Ok, power, channel and info start stream work off the
        // UI thread, and Connect hands off to the activity.
        switch (id ){
            case R.id.btn_1:
                this.appendValue("1");
                break;
            case R.id.btn_2:
                this.appendValue("2");
                break;
            case R.id.btn_3:
                this.appendValue("3");
                break;
            case R.id.btn_4:
                this.appendValue("4");
                break;
            case R.id.btn_5:
                this.appendValue("5");
                break;
            case R.id.btn_6:
                this.appendValue("6");
                break;
            case R.id.btn_7:
                this.appendValue("7");
                break;
            case R.id.btn_8:
                this.appendValue("8");
                break;
            case R.id.btn_9:
                this.appendValue("9");
                break;
            case R.id.btn_0:
                this.appendValue("0");
                break;
            case R.id.btn_sust:
                this.appendValue("#");
                break;
            case R.id.btnOk:
                applyChannel();
                break;
            case R.id.btn_clear:
                clear();
                break;
            case R.id.btn_power:
                power();
                break;
            case R.id.btnUp:
                changeChannel("chup");
                break;
            case R.id.btnDown:
                changeChannel("chdn");
                break;
            case R.id.btnConnect:
                ((Main2Activity) this.getActivity()).connect();
                break;
            case R.id.info:
                // Reads the current channel only when the telnet client reports a connection;
                // otherwise a short toast is shown at once on the UI thread.
                if (((Main2Activity) this.getActivity()).getTelnetClient().isConnected()){
                    final Main2Activity activity = (Main2Activity) getActivity();
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Uses the activity's input and output streams on the worker thread,
                            // since stream reads can block.
                            String info = Actions.lerCanalAtual(activity.getInputStream(), activity.getOut());
                            activity.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    // Concatenating with an empty string shows the text null
                                    // instead of throwing when info is null.
                                    Toast.makeText(activity, "" + info, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });
                    t.start();
                }
                else {
                    Toast.makeText(getContext(), "Não conectado com hd duo", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Runs chup or chdn on a worker thread. The activity's client, streams and handler are all
     * passed to Actions.changeChannel, so every piece of connection state comes from the activity.
     */
    private void changeChannel(final String channelAction){
        final Main2Activity activity = (Main2Activity) getActivity();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                Actions.changeChannel(channelAction, activity.getTelnetClient(), activity, activity.getInputStream(), activity.getOut(), activity.getHandler());
            }
        });
        t.start();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the settings item is handled here; every item, settings included, still returns the
        // superclass result.
        if (item.getItemId() == R.id.settings) {
            Intent it = new Intent(getContext(), SettingsActivity.class);
            startActivity(it);
        }
        return super.onOptionsItemSelected(item);
    }
}
