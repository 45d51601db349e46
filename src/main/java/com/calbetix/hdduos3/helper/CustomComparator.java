/*
 * Orders Canal objects by numero ascending when built with tipo 1, and by the canal field's own
 * compareTo for any other tipo; under tipo 1, numero 5 sorts before 12.
 */
package com.calbetix.hdduos3.helper;

import com.calbetix.hdduos3.entities.Canal;

import java.util.Comparator;

public class CustomComparator implements Comparator<Canal> {

    private int tipo;

    public CustomComparator(int tipo){
        this.tipo = tipo;
    }

    @Override
    public int compare(Canal lhs, Canal rhs) {
        int value = 1;

        if(this.tipo == 1){
            if(lhs.numero < rhs.numero){
                value = -1;
            } else if(lhs.numero > rhs.numero){
                value = 1;
            } else {
                value = 0;
            }
        } else {
            value = (lhs.canal.compareTo(rhs.canal));
        }

        return value;

    }
}
