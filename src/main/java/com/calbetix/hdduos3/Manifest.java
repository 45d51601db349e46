/*
 * Holds the C2D_MESSAGE permission name as a string constant.
 */
package com.calbetix.hdduos3;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.calbetix.hdduos3.permission.C2D_MESSAGE";
    }
}
