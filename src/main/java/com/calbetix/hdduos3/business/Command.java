/*
 * Text commands written to the device with Actions.write, plus a tag shared for logging.
 */
package com.calbetix.hdduos3.business;

public class Command {
    public static final String TAG = "HDDUO";
    public static final String CHUP = "chup";
    public static final String CHDN = "chdn";
    public static final String POWER = "power";
    public static final String PROG = "prog";
    public static final String INFO = "stat";
}
