/*
 * Keeps the process-wide Application instance, which screens and tests reach through getInstance,
 * and wraps one private SharedPreferences file holding the receiver's connection settings and the
 * chosen operator. onCreate must run before any other member is used, because it sets both the
 * static instance and preferences. The Retrofit for the web API is built on its first request and
 * shared after that. Getters fall back to an empty string, false or 0 when nothing has been saved.
 */
package com.calbetix.hdduos3.application;

import android.app.Application;
import android.content.SharedPreferences;

import com.calbetix.hdduos3.R;

import retrofit2.Retrofit;

/**
 * The running Application: keeps the settings in SharedPreferences and the one Retrofit of the web
 * API.
 */
public class App extends Application {
    /**
     * Set only in onCreate, so getInstance returns null until the Application has been created.
     */
    private static App instance;
    private SharedPreferences preferences;
    private Retrofit retrofit;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        preferences = getSharedPreferences("configuracoes", MODE_PRIVATE);
    }

    public Retrofit getRetrofit() {
        // Built once from the api_url string resource; every later call returns that same object.
        if (retrofit == null) {
            retrofit = new Retrofit.Builder().baseUrl(getString(R.string.api_url)).build();
        }
        return retrofit;
    }

    public String getIp() {
        return preferences.getString("ip", "");
    }

    public void saveIp(String ip) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a getter called right after a save already sees the new value.
        preferences.edit().putString("ip", ip).apply();
    }

    public String getUserName() {
        return preferences.getString("user", "");
    }

    public void saveUser(String user) {
        preferences.edit().putString("user", user).apply();
    }

    public String getPassword() {
        return preferences.getString("password", "");
    }

    public void savePassword(String password) {
        preferences.edit().putString("password", password).apply();
    }

    public boolean getAutoConectar() {
        return preferences.getBoolean("autoconectar", false);
    }

    public void saveAutoConectar(boolean autoConectar) {
        preferences.edit().putBoolean("autoconectar", autoConectar).apply();
    }

    /**
     * 0 while no operator is saved.
     */
    public int getOperadora() {
        return preferences.getInt("operadora", 0);
    }

    public void saveOperadora(int idOperadora) {
        preferences.edit().putInt("operadora", idOperadora).apply();
    }
}
