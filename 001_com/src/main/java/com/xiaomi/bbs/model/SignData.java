/*
 * Serializable containers for a sign-in record. SignData pairs one Detail summary with a list of
 * SignInfo entries, and each type builds a debug string from all its fields. Fields are public and
 * named in snake_case, and nothing here parses or checks their values.
 */
package com.xiaomi.bbs.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class SignData implements Serializable {

    /**
     * Both fields stay null until something assigns them; toString then prints "null" for them.
     */
    public Detail sign_data;
    public List<SignInfo> sign_list;

    @Override
    public String toString() {
        return "SignData{" +
                "sign_data=" + sign_data +
                ", sign_list=" + sign_list +
                '}';
    }

    public static class SignInfo implements Serializable {
        public long create_time;
        public long date;
        public String date_str;
        public int type;
        public int rank;
        /**
         * Raw Map with no type arguments, so its keys and values reach callers as Object and must
         * be cast.
         */
        public Map location;

        @Override
        public String toString() {
            return "SignInfo{" +
                    "create_time=" + create_time +
                    ", date=" + date +
                    ", date_str='" + date_str + '\'' +
                    ", type=" + type +
                    ", rank=" + rank +
                    ", location=" + location +
                    '}';
        }
    }

    public static class Detail implements Serializable {
        public int days;
        public int status;
        public int tdays;
        public int mdays;
        public int rank;
        /**
         * reward and reward_tomorrow are separate lists and may each be null independently.
         */
        public List<String> reward;
        public List<String> reward_tomorrow;

        @Override
        public String toString() {
            return "Detail{" +
                    "days=" + days +
                    ", status=" + status +
                    ", tdays=" + tdays +
                    ", mdays=" + mdays +
                    ", rank=" + rank +
                    ", reward=" + reward +
                    ", reward_tomorrow=" + reward_tomorrow +
                    '}';
        }
    }
}
