/*
 * Gson-mapped model for one page of an experience log: maxPage and expLogList are public fields
 * that callers read directly, while each ExpLog row keeps its fields private behind plain getters
 * and setters. Keys are bound through @SerializedName, so the JSON names decide which field is
 * filled.
 */
package com.xiaomi.bbs.activity.usercenter.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ExpLogResult {

    /**
     * Bound to "max_page", with an underscore, unlike the "maxpage" key in CoinLogResult. It is
     * boxed, so a missing key leaves it null.
     */
    @Expose
    @SerializedName("max_page")
    public Integer maxPage;

    /**
     * Has no initializer, so it is null until Gson fills it from "list". Callers must check it
     * before iterating.
     */
    @Expose
    @SerializedName("list")
    public List<ExpLog> expLogList;

    /**
     * One log row with fewer fields than CoinLog. exp and coins are strings, so any arithmetic
     * needs parsing first.
     */
    public class ExpLog {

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
        @SerializedName("coins")
        private String coins;
        @Expose
        @SerializedName("operation")
        private String operation;
        @Expose
        @SerializedName("operator")
        private String operator;
        @Expose
        @SerializedName("reason")
        private String reason;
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

        public String getCoins() {
            return coins;
        }

        public void setCoins(String coins) {
            this.coins = coins;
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
