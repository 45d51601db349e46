/*
 * Gson-mapped operator record; toString returns the name, so anything rendering it through
 * toString, such as an ArrayAdapter, shows it.
 */
package com.calbetix.hdduos3.entities;

import com.google.gson.annotations.SerializedName;

public class Operadora {

    @SerializedName("id")
    public int id;

    @SerializedName("nome")
    public String nome;

    @SerializedName("idcidade")
    public int idCidade;

    @Override
    public String toString() {
        return nome;
    }
}
