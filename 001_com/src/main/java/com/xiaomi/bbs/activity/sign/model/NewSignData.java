/*
 * Gson model of the sign-in block. The "data" object carries a summary in Data, and "sdays"
 * carries a list of per-day SignStatus entries. Every field is a boxed type, so a key missing from
 * the JSON leaves it null rather than zero or false. NewSignDialog reads getDays to build its row
 * of day cells and may flip hasSign on these objects while doing so.
 */
package com.xiaomi.bbs.activity.sign.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NewSignData {
    @SerializedName("data")
    @Expose
    private Data data;
    /**
     * Order matters: NewSignDialog lays these out seven to a row and restyles the seventh entry as
     * a gift.
     */
    @SerializedName("sdays")
    @Expose
    private List<SignStatus> days;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public List<SignStatus> getDays() {
        return days;
    }

    public void setDays(List<SignStatus> days) {
        this.days = days;
    }

    public class SignStatus {
        @SerializedName("id")
        @Expose
        private Integer id;
        /**
         * NewSignDialog unboxes this with no null check, so entries handed to it need has_sign
         * present in the JSON.
         */
        @SerializedName("has_sign")
        @Expose
        private Boolean hasSign;
        @SerializedName("exp")
        @Expose
        private Integer exp;

        /**
         * Boxed like every field here, so a missing id stays null instead of 0.
         */
        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public Boolean getHasSign() {
            return hasSign;
        }

        public void setHasSign(Boolean hasSign) {
            this.hasSign = hasSign;
        }

        public Integer getExp() {
            return exp;
        }

        public void setExp(Integer exp) {
            this.exp = exp;
        }
    }

    /**
     * Summary counters keyed miid, days, tdays, mdays, signDate and rank. Each is nullable, so
     * callers must check a value before unboxing it.
     */
    public class Data {
        @SerializedName("miid")
        @Expose
        private Long miid;
        @SerializedName("days")
        @Expose
        private Integer days;
        @SerializedName("tdays")
        @Expose
        private Integer tdays;
        @SerializedName("mdays")
        @Expose
        private Integer mdays;
        @SerializedName("signDate")
        @Expose
        private Integer signDate;
        @SerializedName("rank")
        @Expose
        private Integer rank;

        public Long getMiid() {
            return miid;
        }

        public void setMiid(Long miid) {
            this.miid = miid;
        }

        public Integer getDays() {
            return days;
        }

        public void setDays(Integer days) {
            this.days = days;
        }

        public Integer getTdays() {
            return tdays;
        }

        public void setTdays(Integer tdays) {
            this.tdays = tdays;
        }

        public Integer getMdays() {
            return mdays;
        }

        public void setMdays(Integer mdays) {
            this.mdays = mdays;
        }

        public Integer getSignDate() {
            return signDate;
        }

        public void setSignDate(Integer signDate) {
            this.signDate = signDate;
        }

        public Integer getRank() {
            return rank;
        }

        public void setRank(Integer rank) {
            this.rank = rank;
        }
    }
}
