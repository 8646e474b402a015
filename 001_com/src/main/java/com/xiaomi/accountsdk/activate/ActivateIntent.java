package com.xiaomi.accountsdk.activate;

/** The intents of the device's SIM activation service. */
public class ActivateIntent {
    /** Binds the activation service. */
    public static final String ACTION_ACTIVATE_PHONE = "com.xiaomi.activate.service.ACTION_ACTIVATE_PHONE";
}
