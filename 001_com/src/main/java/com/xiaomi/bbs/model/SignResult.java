/*
 * Serializable holder for the result of a sign-in: three int counters, a rank and a list of reward
 * strings, with a debug string of all four fields.
 */
package com.xiaomi.bbs.model;

import java.io.Serializable;
import java.util.ArrayList;

public class SignResult implements Serializable {
    public int days;
    public int tdays;
    public int rank;
    public ArrayList<String> reward;

    @Override
    public String toString() {
        return "SignResult{" +
                "days=" + days +
                ", tdays=" + tdays +
                ", rank=" + rank +
                ", reward=" + reward +
                '}';
    }
}
