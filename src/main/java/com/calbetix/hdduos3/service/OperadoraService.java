/*
 * Loads the operator list from OperadoraAPI with a blocking Retrofit call and parses the JSON body
 * into Operadora objects with Gson; I/O failures become WebException with the original message.
 */
package com.calbetix.hdduos3.service;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calbetix.hdduos3.API.OperadoraAPI;
import com.calbetix.hdduos3.application.App;
import com.calbetix.hdduos3.entities.Operadora;
import com.calbetix.hdduos3.exception.WebException;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class OperadoraService {
    private Retrofit retrofit = App.getInstance().getRetrofit();
    /**
     * Built from the App singleton's Retrofit at construction, so App must already be set up.
     */
    private OperadoraAPI operadoraAPI = retrofit.create(OperadoraAPI.class);

    public List<Operadora> getOperadoras() throws WebException {

        try {
            List<Operadora> opList = null;
            Call<ResponseBody> operadoras = operadoraAPI.operadoras();
            Response<ResponseBody> response = operadoras.execute();

            // Every non-200 code yields null: 400 and 500 return it directly, and other codes
            // leave opList unset.
            if (response.code() == 200) {
                Type t = new TypeToken<List<Operadora>>() {}.getType();
                opList = new Gson().fromJson(response.body().string(), t);
            } else if (response.code() == 400 || response.code() == 500) {
                return null;
            }
            return opList;
        } catch (IOException e) {
            e.printStackTrace();
            throw new WebException(e.getMessage());
        }
    }
}
