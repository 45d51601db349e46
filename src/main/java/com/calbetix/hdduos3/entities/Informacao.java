/*
 * Gson-mapped program details, holding the description shown in the info dialog.
 */
package com.calbetix.hdduos3.entities;

import com.google.gson.annotations.SerializedName;

public class Informacao {

    @SerializedName("descricao")
    public String descricao;
}
