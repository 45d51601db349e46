/*
 * Gson-mapped schedule entry of a channel; titulo feeds program search, and idPrograma with
 * stCanal request its description.
 */
package com.calbetix.hdduos3.entities;

import com.google.gson.annotations.SerializedName;

public class Grade {

    @SerializedName("titulo")
    public String titulo;

    @SerializedName("idprograma")
    public int idPrograma;

    @SerializedName("inicio")
    public String inicio;

    @SerializedName("fim")
    public String fim;

    @SerializedName("st_canal")
    public String stCanal;
}
