/*
 * Settings screen that edits the connection data kept in App (IP, user, password, auto-connect)
 * and picks an operator from a list loaded off the main thread. onCreate fills the fields from App
 * and ties the spinner to the operadoras list through an ArrayAdapter. It then starts
 * OperadoraTask, which shows the loading dialog, fetches operators in the background into that
 * same list, and back on the UI thread refreshes the adapter and reselects the saved operator. The
 * save button writes only the text fields and checkbox, while the operator is written to App as
 * soon as the spinner selection changes.
 */
package com.calbetix.hdduos3.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.calbetix.hdduos3.R;
import com.calbetix.hdduos3.application.App;
import com.calbetix.hdduos3.business.OperadoraBusiness;
import com.calbetix.hdduos3.entities.Operadora;
import com.calbetix.hdduos3.exception.WebException;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private Button btnSave;
    private EditText ip;
    private EditText user;
    private EditText pass;
    private AppCompatSpinner spinner;
    /**
     * Built on operadoras itself, so filling that list in place and then calling
     * notifyDataSetChanged is how loaded operators reach the spinner.
     */
    private ArrayAdapter<Operadora> dataAdapter;
    private App app;
    private AlertDialog dialog;
    private AppCompatCheckBox checkBox;
    private OperadoraBusiness operadoraBusiness;
    /**
     * Operator id read from App before the task starts; -1 means none is saved and skips
     * reselection after loading.
     */
    private int idOperadoraSalva;
    private List<Operadora> operadoras;
    private Operadora operadoraSelecionada;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        app = App.getInstance();
        init();
        ip.setText(app.getIp());
        user.setText(app.getUserName());
        pass.setText(app.getPassword());
        checkBox.setChecked(app.getAutoConectar());

        operadoras = new ArrayList<>();

        // Creating adapter for spinner
        dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, operadoras);

        // Drop down layout style
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        spinner.setAdapter(dataAdapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes operadoras directly, which lines up with the adapter because
                // both use the same list. Each selection is saved at once, including the one made
                // by setSelection after loading.
                operadoraSelecionada = operadoras.get(position);
                salvarOperadora();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Toast.makeText(getBaseContext(), "Selecione uma operadora, para visualizar os canais", Toast.LENGTH_SHORT).show();
            }


        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the connection fields are stored here; the operator was already saved when
                // it was selected.
                app.saveIp(ip.getText().toString());
                app.savePassword(pass.getText().toString());
                app.saveUser(user.getText().toString());
                app.saveAutoConectar(checkBox.isChecked());
                Toast.makeText(getBaseContext(), "Salvo com sucesso", Toast.LENGTH_SHORT).show();
            }
        });

        // Read before the task runs so onPostExecute can compare loaded ids against it.
        idOperadoraSalva = app.getOperadora();

        // The thread pool executor lets this load run alongside other AsyncTasks instead of
        // queuing behind them on the serial executor.
        new OperadoraTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void salvarOperadora() {
        app.saveOperadora(operadoraSelecionada.id);
    }

    private void init() {
        btnSave = (Button) findViewById(R.id.btnSalvar);
        ip = (EditText) findViewById(R.id.ip);
        user = (EditText) findViewById(R.id.user);
        pass = (EditText) findViewById(R.id.pass);
        spinner = (AppCompatSpinner) findViewById(R.id.spinner_operadoras);
        checkBox = (AppCompatCheckBox) findViewById(R.id.autoconectar);
        operadoraBusiness = new OperadoraBusiness();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Carregando");
        builder.setMessage("Aguarde, carregando a lista de operadoras");
        // The user can close the loading dialog, but the task keeps running and dismisses it again
        // when done; onDestroy closes it too.
        builder.setCancelable(true);
        dialog = builder.create();
    }

    @Override
    protected void onDestroy() {
        // The task may still be loading; its dialog must not outlive this screen's window.
        dialog.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            supportFinishAfterTransition();
        }

        return super.onOptionsItemSelected(item);
    }

    private class OperadoraTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // An empty or failed load leaves the list as it was, so the spinner keeps its old
            // contents and no selection is restored.
            if (operadoras != null && operadoras.size() > 0) {
                dataAdapter.notifyDataSetChanged();
                if (idOperadoraSalva != -1) {
                    // Scans the whole list, so if ids repeat, the last match stays selected.
                    // Example: saved id 7 found at index 2 calls setSelection(2).
                    for (int i = 0; i < operadoras.size(); i++) {
                        if (operadoras.get(i).id == idOperadoraSalva) {
                            spinner.setSelection(i);
                        }
                    }
                }
            }
            // Dismissed on every outcome, including a failed fetch.
            dialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Runs on a worker thread; the list is replaced only when the service returns at
                // least one operator, and a WebException is only logged.
                List<Operadora> op = operadoraBusiness.getOperadoras();
                if (op != null && op.size() > 0) {
                    operadoras.clear();
                    operadoras.addAll(op);
                }
            } catch (WebException e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
