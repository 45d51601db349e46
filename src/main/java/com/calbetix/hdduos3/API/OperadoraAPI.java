/*
 * Retrofit declaration of one GET on the operadora path, returning the raw response body.
 */
package com.calbetix.hdduos3.API;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;

public interface OperadoraAPI {
    @GET("operadora")
    Call<ResponseBody> operadoras();
}
