/*
 * Stand-in for the phone-number SDK's Sim (the vendor's SDK, which can't be had here): a SIM card,
 * known by its ICCID.
 */
package com.xiaomi.phonenum.bean;

public class Sim {
    public final String iccid;

    public Sim(String iccid) {
        this.iccid = iccid;
    }

    @Override
    public String toString() {
        return "Sim{" + iccid + "}";
    }
}
