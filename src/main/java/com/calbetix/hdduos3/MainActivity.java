/*
 * Drives a single-screen remote control for a receiver over telnet. On start, a worker thread
 * opens a telnet session with the IP and credentials held by App and logs in. After that, key
 * presses become text commands written to the session's PrintStream through Actions. Digit and #
 * keys build a channel string, shown in textChannel, until OK sends it as one command; power and
 * channel up and down are sent at once. The session is dropped in onStop and reopened in onStart,
 * and the connect button is hidden only after a successful login.
 */
package com.calbetix.hdduos3;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.calbetix.hdduos3.application.App;
import com.calbetix.hdduos3.business.Actions;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.SocketException;

import org.apache.commons.net.telnet.TelnetClient;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    //variables
    private Button btnConnect,btn0,btn1,btn2,btn3,btn4,btn5,btn6,btn7,btn8,btn9,btnClear,btnSust,btnOk;
    private ImageButton btnPower,btnChUp,btnChDn;
    private TextView textChannel;
    /**
     * Digits and # typed since the last clear or OK; appendValue and clear keep it in step with
     * textChannel.
     */
    private String valueChannel;
    private TelnetClient telnetClient;
    /**
     * Session streams, set by connect's worker thread once the socket opens; they stay null until
     * a connect gets that far.
     */
    private InputStream inputStream;
    private PrintStream out;
    /**
     * Created on the UI thread in initialize and passed to Actions.changeChannel.
     */
    private Handler handler;
    private App app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // initialize must run before setup, which registers listeners on the views it looks up,
        // and before onStart, which uses telnetClient.
        initialize();
        setup();
        // Sets valueChannel to an empty string; left null, the first appendValue would produce
        // "null1", because string concatenation renders null as "null".
        clear();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Only a live session is closed, so stopping before a connect succeeds shows no toast.
        if(telnetClient.isConnected()){
            try {
                telnetClient.disconnect();
                Toast.makeText(this,"Hd Duo Desconectado",Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this,"Erro ao desconectar do aparelho",Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Reconnects each time the activity becomes visible again after onStop dropped the
        // session.
        if(!telnetClient.isConnected()){
            connect();
        }
    }

    private void setup() {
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
    }

    private void initialize() {
       this.btnConnect = (Button) findViewById(R.id.btnConnect);
       this.btnPower = (ImageButton) findViewById(R.id.btn_power);
       this.textChannel = (TextView) findViewById(R.id.textChannel);

       this.btn0 = (Button) findViewById(R.id.btn_0);
        this.btn1 = (Button) findViewById(R.id.btn_1);
        this.btn2 = (Button) findViewById(R.id.btn_2);
        this.btn3 = (Button) findViewById(R.id.btn_3);
        this.btn4 = (Button) findViewById(R.id.btn_4);
        this.btn5 = (Button) findViewById(R.id.btn_5);
        this.btn6 = (Button) findViewById(R.id.btn_6);
        this.btn7 = (Button) findViewById(R.id.btn_7);
        this.btn8 = (Button) findViewById(R.id.btn_8);
        this.btn9 = (Button) findViewById(R.id.btn_9);
        this.btnSust = (Button) findViewById(R.id.btn_sust);
        this.btnClear = (Button) findViewById(R.id.btn_clear);
        this.btnOk = (Button) findViewById(R.id.btnOk);
        this.btnChUp = (ImageButton) findViewById(R.id.btnUp);
        this.btnChDn = (ImageButton) findViewById(R.id.btnDown);

        telnetClient = new TelnetClient();
        handler = new Handler();
        app = App.getInstance();
    }

    private void connect(){
        // Disabled so repeated taps cannot start a second connect while one runs; every outcome
        // below enables it again.
        btnConnect.setEnabled(false);
        // All three settings must be non-empty; otherwise no thread starts and the user is asked
        // to configure.
        if(!app.getIp().isEmpty() && !app.getPassword().isEmpty() && !app.getUserName().isEmpty()) {
            // Socket I/O runs off the UI thread, because Android forbids network calls on the main
            // thread.
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Gives up after 5000 ms (5 seconds) if the receiver does not answer on
                        // telnet port 23.
                        telnetClient.setConnectTimeout(5000);
                        telnetClient.connect(app.getIp(), 23);

                        inputStream = telnetClient.getInputStream();
                        out = new PrintStream(telnetClient.getOutputStream());
                        // Login alternates Actions.read and Actions.write in this order: the Name:
                        // prompt, the user name, the Password: prompt, the password.
                        Actions.read("Name:", inputStream);
                        Actions.write(app.getUserName(), out);
                        Actions.read("Password:", inputStream);
                        Actions.write(app.getPassword(), out);

                        // Views may only be touched on the UI thread, so the result is posted back
                        // with runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getBaseContext(), "Aparelho HD duo s3 pareado", Toast.LENGTH_SHORT).show();
                                btnConnect.setVisibility(View.GONE);
                                btnConnect.setEnabled(true);
                            }
                        });

                    } catch (SocketException ex) {
                        // SocketException is caught before IOException, its superclass, because
                        // the reverse order would not compile; both handlers show the same message
                        // and bring the connect button back.
                        ex.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getBaseContext(), "Erro ao sincronizar com aparelho, reveja as configurações", Toast.LENGTH_SHORT).show();
                                btnConnect.setVisibility(View.VISIBLE);
                                btnConnect.setEnabled(true);
                            }
                        });
                    } catch (IOException io) {
                        io.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getBaseContext(), "Erro ao sincronizar com aparelho, reveja as configurações", Toast.LENGTH_SHORT).show();
                                btnConnect.setVisibility(View.VISIBLE);
                                btnConnect.setEnabled(true);
                            }
                        });
                    }
                }
            });

            t.start();
        }else{
            Toast.makeText(this,"É necessário realizar a configuração",Toast.LENGTH_SHORT).show();
            btnConnect.setVisibility(View.VISIBLE);
            btnConnect.setEnabled(true);
        }
    }

    private void clear() {
        textChannel.setText("");
        valueChannel = "";
    }

    private void appendValue(String value){
        // Example: pressing 1 then 2 gives "12", and pressing # next gives "12#".
        valueChannel += value;
        textChannel.setText(valueChannel);
    }

    private void applyChannel(){
        // Sends the typed string as one command, e.g. "prog 12" after typing 1 and 2, then empties
        // the entry.
        Actions.write("prog " + valueChannel, out);
        valueChannel = "";
        clear();
    }

    private void power(){
        // Sent straight away, without using or changing the typed channel.
        Actions.write("power", out);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Every view wired in setup routes here; its id picks the action, and ids not listed are
        // ignored.
        switch (id){
            case R.id.btn_power:
                this.power();
                break;
            case R.id.btnConnect:
                this.connect();
                break;
            case R.id.btnUp:
                // Channel stepping goes through Actions.changeChannel with the session, both
                // streams and the handler, unlike power and OK, which write directly.
                Actions.changeChannel("chup", this.telnetClient,this,this.inputStream, this.out, this.handler);
                break;
            case R.id.btnOk:
                this.applyChannel();
                break;
            case R.id.btnDown:
                Actions.changeChannel("chdn", this.telnetClient,this,this.inputStream, this.out, this.handler);
                break;
            case R.id.btn_1:
                appendValue("1");
                break;
            case R.id.btn_2:
                appendValue("2");
                break;
            case R.id.btn_3:
                appendValue("3");
                break;
            case R.id.btn_4:
                appendValue("4");
                break;
            case R.id.btn_5:
                appendValue("5");
                break;
            case R.id.btn_6:
                appendValue("6");
                break;
            case R.id.btn_7:
                appendValue("7");
                break;
            case R.id.btn_8:
                appendValue("8");
                break;
            case R.id.btn_9:
                appendValue("9");
                break;
            case R.id.btn_sust:
                appendValue("#");
                break;
            case R.id.btn_0:
                appendValue("0");
                break;
            case R.id.btn_clear:
                clear();
                break;
        }
    }
}
