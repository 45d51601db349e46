/*
 * Fetches channel data through the Retrofit CanalAPI and parses the JSON bodies with Gson into a
 * Canal list or an Informacao. Both calls use execute(), which blocks the calling thread. On
 * failure, getInformation returns null, while getCanais turns I/O errors into WebException.
 */
package com.calbetix.hdduos3.service;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calbetix.hdduos3.API.CanalAPI;
import com.calbetix.hdduos3.application.App;
import com.calbetix.hdduos3.entities.Canal;
import com.calbetix.hdduos3.entities.Informacao;
import com.calbetix.hdduos3.exception.WebException;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class CanalService {
    /**
     * Taken from the App singleton when the service is constructed, so App must be initialised
     * first.
     */
    private Retrofit retrofit = App.getInstance().getRetrofit();
    private CanalAPI canalAPI = retrofit.create(CanalAPI.class);

    public Informacao getInformation(int idOperadora, String stCanal, int idPrograma){
        try {
            Call<ResponseBody> info = canalAPI.getInfo(idOperadora, stCanal, idPrograma);
            Response<ResponseBody> response = info.execute();

            // Any status other than 200, and any exception including I/O or parse errors, ends in
            // the null return below.
            if (response.code() == 200) {
                Type t = new TypeToken<Informacao>() {}.getType();
                return new Gson().fromJson(response.body().string(), t);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception ex){

        }
        return null;
    }

    public List<Canal> getCanais(int idOperadora, int page) throws WebException {
        try {
            List<Canal> canais = null;
            Call<ResponseBody> call = canalAPI.getCanais(idOperadora, page);
            Response<ResponseBody> response = call.execute();

            // A 400 or 500 returns null directly, and any other non-200 code also yields null
            // because canais stays unset; only I/O failures throw.
            if (response.code() == 200) {
                Type t = new TypeToken<List<Canal>>() {}.getType();
                canais = new Gson().fromJson(response.body().string(), t);
            } else if (response.code() == 400 || response.code() == 500) {
                return null;
            }
            return canais;
        } catch (IOException e) {
            e.printStackTrace();
            throw new WebException(e.getMessage());
        }
    }
}
