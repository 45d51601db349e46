/*
 * Gson-mapped channel record holding its name, ids, number, logo URL and the nested Grade that
 * search and program details read.
 */
package com.calbetix.hdduos3.entities;

import com.google.gson.annotations.SerializedName;

public class Canal {

    @SerializedName("nome")
    public String canal;

    @SerializedName("idCanal")
    public int idCanal;

    @SerializedName("stCanal")
    public String stCanal;

    @SerializedName("numero")
    public int numero;

    @SerializedName("grade")
    public Grade grade;

    @SerializedName("urlImagem")
    public String imagem;

}
