/*
 * Gson-mapped model for one page of a coin log: the outer object holds a total, a page count, a
 * coin figure and a list of CoinLog rows, and each row keeps its fields as strings. Every field
 * pairs @Expose with @SerializedName, so the JSON key, not the Java field name, decides which
 * field is filled. The getters and setters only read and write the fields, with no conversion or
 * checks, so callers must parse any string values themselves.
 */
package com.xiaomi.bbs.activity.usercenter.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CoinLogResult {

    /**
     * Held as a String rather than a number, so callers must parse it before doing arithmetic.
     */
    @Expose
    @SerializedName("total")
    private String total;
    /**
     * A boxed Integer, so a response with no "maxpage" key leaves it null instead of 0, and
     * callers must check for null before unboxing. The key has no underscore, unlike the
     * "max_page" key in ExpLogResult.
     */
    @Expose
    @SerializedName("maxpage")
    private Integer maxPage;
    /**
     * Starts as null and stays null when the response has no "list" key, so getList() can return
     * null rather than an empty list.
     */
    @Expose
    @SerializedName("list")
    private List<CoinLog> list = null;
    /**
     * A Float here, while each CoinLog maps the same "coins" key to a String. A missing key leaves
     * this field null.
     */
    @Expose
    @SerializedName("coins")
    private Float coins;

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public Integer getMaxPage() {
        return maxPage;
    }

    public void setMaxPage(Integer maxPage) {
        this.maxPage = maxPage;
    }

    public List<CoinLog> getList() {
        return list;
    }

    public void setList(List<CoinLog> list) {
        this.list = list;
    }

    public Float getCoins() {
        return coins;
    }

    public void setCoins(Float coins) {
        this.coins = coins;
    }

    /**
     * One log row. Every value, including exp, devote, prestige and coins, is kept as the raw JSON
     * text.
     */
    public class CoinLog {

        @Expose
        @SerializedName("logid")
        private String logid;
        @Expose
        @SerializedName("miid")
        private String miid;
        @Expose
        @SerializedName("exp")
        private String exp;
        @Expose
        @SerializedName("devote")
        private String devote;
        @Expose
        @SerializedName("prestige")
        private String prestige;
        @Expose
        @SerializedName("coins")
        private String coins;
        /**
         * Five generic slots, extra1 to extra5, each mapped one-to-one from the key of the same
         * name. The code gives them no meaning of its own.
         */
        @Expose
        @SerializedName("extra1")
        private String extra1;
        @Expose
        @SerializedName("extra2")
        private String extra2;
        @Expose
        @SerializedName("extra3")
        private String extra3;
        @Expose
        @SerializedName("extra4")
        private String extra4;
        @Expose
        @SerializedName("extra5")
        private String extra5;
        @Expose
        @SerializedName("operation")
        private String operation;
        @Expose
        @SerializedName("operator")
        private String operator;
        @Expose
        @SerializedName("reason")
        private String reason;
        /**
         * Raw text. Any date formatting or parsing is left to callers.
         */
        @Expose
        @SerializedName("dateline")
        private String dateline;

        public String getLogid() {
            return logid;
        }

        public void setLogid(String logid) {
            this.logid = logid;
        }

        public String getMiid() {
            return miid;
        }

        public void setMiid(String miid) {
            this.miid = miid;
        }

        public String getExp() {
            return exp;
        }

        public void setExp(String exp) {
            this.exp = exp;
        }

        public String getDevote() {
            return devote;
        }

        public void setDevote(String devote) {
            this.devote = devote;
        }

        public String getPrestige() {
            return prestige;
        }

        public void setPrestige(String prestige) {
            this.prestige = prestige;
        }

        public String getCoins() {
            return coins;
        }

        public void setCoins(String coins) {
            this.coins = coins;
        }

        public String getExtra1() {
            return extra1;
        }

        public void setExtra1(String extra1) {
            this.extra1 = extra1;
        }

        public String getExtra2() {
            return extra2;
        }

        public void setExtra2(String extra2) {
            this.extra2 = extra2;
        }

        public String getExtra3() {
            return extra3;
        }

        public void setExtra3(String extra3) {
            this.extra3 = extra3;
        }

        public String getExtra4() {
            return extra4;
        }

        public void setExtra4(String extra4) {
            this.extra4 = extra4;
        }

        public String getExtra5() {
            return extra5;
        }

        public void setExtra5(String extra5) {
            this.extra5 = extra5;
        }

        public String getOperation() {
            return operation;
        }

        public void setOperation(String operation) {
            this.operation = operation;
        }

        public String getOperator() {
            return operator;
        }

        public void setOperator(String operator) {
            this.operator = operator;
        }

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

        public String getDateline() {
            return dateline;
        }

        public void setDateline(String dateline) {
            this.dateline = dateline;
        }

    }
}
