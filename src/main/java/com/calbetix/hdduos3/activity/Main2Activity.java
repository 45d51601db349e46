/*
 * Hosts a navigation-drawer screen that swaps a control fragment and a channel fragment in one
 * container, shows a banner ad, and owns the telnet session to the receiver, which other classes
 * reach through its public getters. A drawer choice is only recorded in actionDrawerPressed; the
 * fragment change or the settings screen starts once the drawer finishes closing. changeFragment
 * skips a change when the requested fragment already tops the back stack, and it keeps
 * controleFragmentIsShow in step so that a successful connect can notify a shown ControleFragment.
 * In onStart, when auto-connect is set, the session opens on a worker thread behind a waiting
 * dialog; onStop closes it.
 */
package com.calbetix.hdduos3.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentManager.BackStackEntry;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.calbetix.hdduos3.R;
import com.calbetix.hdduos3.application.App;
import com.calbetix.hdduos3.business.Actions;
import com.calbetix.hdduos3.entities.Canal;
import com.calbetix.hdduos3.fragment.CanalFragment;
import com.calbetix.hdduos3.fragment.ControleFragment;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.SocketException;
import java.util.List;

import org.apache.commons.net.telnet.TelnetClient;

public class Main2Activity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    //variables
    private TelnetClient telnetClient;
    private InputStream inputStream;
    private PrintStream out;
    private Handler handler;
    private App app;
    private AlertDialog dialog;
    /**
     * Menu id chosen in the drawer, or -1 for none; onNavigationItemSelected sets it, and
     * onDrawerClosed consumes and resets it.
     */
    private int actionDrawerPressed = -1;
    private LinearLayout linearFragment ;
    /**
     * True while the container holds a ControleFragment placed by changeFragment or found after
     * Back; connect checks it before casting the container's fragment.
     */
    private boolean controleFragmentIsShow = false;
    /**
     * Stored on the activity rather than in a fragment, so it stays set while fragments are
     * swapped.
     */
    private List<Canal> canaisOficialList;

    public List<Canal> getCanaisOficialList() {
        return canaisOficialList;
    }

    public void setCanaisOficialList(List<Canal> canaisOficialList) {
        this.canaisOficialList = canaisOficialList;
    }

    private void initialize(){
        telnetClient = new TelnetClient();
        handler = new Handler();
        app = App.getInstance();
    }

    /**
     * The session getters return the current field values; the streams are null until connect's
     * thread has opened the socket.
     */
    public PrintStream getOut() {
        return out;
    }

    public TelnetClient getTelnetClient() {
        return telnetClient;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public Handler getHandler() {
        return handler;
    }

    @Override
    protected void onStop() {
        super.onStop();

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

        // Reconnects automatically only when the App setting asks for it; otherwise connect must
        // be called explicitly.
        if(!telnetClient.isConnected() && app.getAutoConectar()){
            connect();
        }
    }

    public void connect(){
        if(!app.getIp().isEmpty() && !app.getPassword().isEmpty() && !app.getUserName().isEmpty()) {
            // dialog is built in onCreate, before onStart can reach this; it cannot be cancelled,
            // so each outcome of the thread below dismisses it.
            dialog.show();
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        // Allows 10000 ms (10 seconds) to reach telnet port 23.
                        telnetClient.setConnectTimeout(10000);
                        telnetClient.connect(app.getIp(), 23);

                        inputStream = telnetClient.getInputStream();
                        out = new PrintStream(telnetClient.getOutputStream());
                        // Login alternates reads and writes: Name: prompt, user name, Password:
                        // prompt, password.
                        Actions.read("Name:", inputStream);
                        Actions.write(app.getUserName(), out);
                        Actions.read("Password:", inputStream);
                        Actions.write(app.getPassword(), out);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                FragmentManager fragmentManager = getSupportFragmentManager();
                                // The flag guards the cast: with a CanalFragment in the container
                                // the cast would fail, so only a shown ControleFragment is told
                                // through connected().
                                if(controleFragmentIsShow)
                                    ((ControleFragment)fragmentManager.findFragmentById(R.id.replace_fragment)).connected();
                            }
                        });

                    } catch (SocketException ex) {
                        // Caught before its superclass IOException, as Java requires; both paths
                        // show the same toast and close the dialog.
                        ex.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getBaseContext(), "Erro ao sincronizar com aparelho, reveja as configurações", Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            }
                        });
                    } catch (IOException io) {
                        io.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getBaseContext(), "Erro ao sincronizar com aparelho, reveja as configurações", Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            }
                        });
                    }
                }
            });

            t.start();
        }else{
            Toast.makeText(this,"É necessário realizar a configuração",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //admob banner
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        linearFragment = (LinearLayout) findViewById(R.id.replace_fragment);

        //cria o dialogo de espera para conectar
        createDialogConnect();

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        final ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // syncState aligns the toolbar's drawer icon with the drawer's current open or closed
        // state.
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        //Listener do Drawler.
        drawer.addDrawerListener(getListenerDrawer());

        // initialize runs before the first fragment is placed and before onStart, which reads
        // telnetClient and app.
        initialize();

        // firstFragment true keeps this initial transaction off the back stack, so Back from it
        // falls to the activity's default handling.
        changeFragment("controle",true);
    }

    private void createDialogConnect(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Conectando");
        builder.setMessage("Aguarde, conexão sendo realizada com o aparelho");
        builder.setCancelable(false);
        dialog = builder.create();
    }

    private void changeFragment(String fragmento, boolean firstFragment){
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The current fragment decides between add (empty container) and replace; both branches
        // then apply the same back-stack check.
        Fragment frag = fragmentManager.findFragmentById(R.id.replace_fragment);

        if (frag == null) {
            //create new fragment
            boolean passTransaction = false;
            // idx is the top back-stack entry, or -1 when the stack is empty; an empty stack
            // always lets the change through.
            int idx = fragmentManager.getBackStackEntryCount()-1;
            if(idx<0)
                passTransaction = true;
            else {
                BackStackEntry backStackEntry = fragmentManager.getBackStackEntryAt(idx);
                String tag = backStackEntry.getName();
                // Entries are named with the fragment tag through addToBackStack, so equal names
                // mean the requested fragment is already on top and nothing is done. Example:
                // after choosing the channel screen the top entry is "canal", and choosing it
                // again is skipped.
                if (!tag.equals(fragmento))
                    passTransaction = true;
            }
            if(passTransaction) {
                if(fragmento.equals("canal")){
                    frag = new CanalFragment();
                    // Each change records whether the new fragment is the control one, for
                    // connect's later check.
                    controleFragmentIsShow = false;
                }else if(fragmento.equals("controle")) {
                    frag = new ControleFragment();
                    controleFragmentIsShow = true;
                }
                transaction.add(R.id.replace_fragment,frag,fragmento);

                if(!firstFragment)
                    transaction.addToBackStack(fragmento);

                transaction.commit();
            }
        } else {
            //replace fragment
            boolean passTransaction = false;
            int idx = fragmentManager.getBackStackEntryCount()-1;
            if(idx<0)
                passTransaction = true;
            else {
                BackStackEntry backStackEntry = fragmentManager.getBackStackEntryAt(idx);
                String tag = backStackEntry.getName();
                if (!tag.equals(fragmento))
                    passTransaction = true;
            }

            if(passTransaction) {
                if(fragmento.equals("canal")){
                    frag = new CanalFragment();
                    controleFragmentIsShow = false;
                }else if(fragmento.equals("controle")) {
                    frag = new ControleFragment();
                    controleFragmentIsShow = true;
                }
                // replace removes the fragment now in the container and adds the new one under the
                // same tag.
                transaction.replace(R.id.replace_fragment,frag,fragmento);
                if(!firstFragment)
                    transaction.addToBackStack(fragmento);

                transaction.commit();
            }
        }
    }

    @NonNull
    private DrawerLayout.DrawerListener getListenerDrawer() {
        return new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Selections are acted on here, after the drawer has fully closed, rather than in
                // onNavigationItemSelected.
                if(actionDrawerPressed != -1) {
                    switch (actionDrawerPressed) {
                        case R.id.nav_remote:
                            changeFragment("controle",false);
                            break;
                        case R.id.nav_channel:
                            changeFragment("canal",false);
                            break;
                        case R.id.nav_settings:
                            Intent it = new Intent(getBaseContext(),SettingsActivity.class);
                            startActivity(it);
                            break;
                    }
                }

                // Reset so that a later close with no selection, such as a swipe, does nothing.
                actionDrawerPressed = -1;
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        };
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // An open drawer takes Back first; only a closed drawer lets Back pop the fragment stack
        // or leave.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
            // Back may bring either fragment back, so the flag follows the one now shown.
            controleFragmentIsShow = getSupportFragmentManager().findFragmentById(R.id.replace_fragment) instanceof ControleFragment;
        }
    }

    @Override
    public boolean onNavigationItemSelected(final MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Only the choice is recorded here; closeDrawer below leads to onDrawerClosed, which acts
        // on it.
        if (id == R.id.nav_remote) {
            actionDrawerPressed = R.id.nav_remote;
        } else if (id == R.id.nav_channel) {
            actionDrawerPressed = R.id.nav_channel;
        } else if (id == R.id.nav_settings) {
            actionDrawerPressed = R.id.nav_settings;
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning true shows the item as selected in the navigation view.
        return true;
    }
}
