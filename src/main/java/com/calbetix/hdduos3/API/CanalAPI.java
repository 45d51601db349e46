/*
 * Retrofit declarations for two GET calls that return raw response bodies: one is paged by
 * operator id, and the other takes an operator, a channel string and a program id.
 */
package com.calbetix.hdduos3.API;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface CanalAPI {
    @GET("channel/index/{operadora}/{page}")
    Call<ResponseBody> getCanais(@Path("operadora") int idOperadora, @Path("page") int page);

    @GET("Channel/getDescription/{idOperadora}/{stCanal}/{idPrograma}")
    Call<ResponseBody> getInfo(@Path("idOperadora") int idOperadora, @Path("stCanal") String stCanal, @Path("idPrograma") int idPrograma);
}
