/*
 * Holds the nested extra block of a forum entry: start and end times, credit and reply limits,
 * supplies text, status, address and several counts. Each field is bound by @Expose and
 * @SerializedName to a snake_case key and uses a wrapper type, so a missing key reads as null. The
 * class has only accessors and no logic, and it is read through ForumData.getExtra.
 */
package com.xiaomi.bbs.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ForumExtraData {
    /**
     * startTime and endTime are Long, while startTimeFrom below is Integer. Comparing or
     * subtracting across them needs an explicit conversion, and a null from either side throws
     * when it is unboxed.
     */
    @Expose
    @SerializedName("start_time")
    private Long startTime;
    @Expose
    @SerializedName("end_time")
    private Long endTime;
    /**
     * creditLimit, replyLimit and creditAmount come from three different keys. Reading one never
     * fills another.
     */
    @Expose
    @SerializedName("credit_limit")
    private Integer creditLimit;
    @Expose
    @SerializedName("reply_limit")
    private Integer replyLimit;
    @Expose
    @SerializedName("supplies")
    private String supplies;
    /**
     * status is stored as the raw Integer from the server, and no method here interprets its
     * value.
     */
    @Expose
    @SerializedName("status")
    private Integer status;
    @Expose
    @SerializedName("credit_amount")
    private Integer creditAmount;
    @Expose
    @SerializedName("start_time_from")
    private Integer startTimeFrom;
    @Expose
    @SerializedName("address")
    private String address;
    /**
     * number and applynumber are independent counts from separate keys, and each can be null on
     * its own.
     */
    @Expose
    @SerializedName("number")
    private Integer number;
    @Expose
    @SerializedName("applynumber")
    private Integer applynumber;
    /**
     * amount is a distinct key from credit_amount and is stored separately.
     */
    @Expose
    @SerializedName("amount")
    private Integer amount;

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public Integer getCreditLimit() {
        return creditLimit;
    }

    public void setCreditLimit(Integer creditLimit) {
        this.creditLimit = creditLimit;
    }

    public Integer getReplyLimit() {
        return replyLimit;
    }

    public void setReplyLimit(Integer replyLimit) {
        this.replyLimit = replyLimit;
    }

    public String getSupplies() {
        return supplies;
    }

    public void setSupplies(String supplies) {
        this.supplies = supplies;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getCreditAmount() {
        return creditAmount;
    }

    public void setCreditAmount(Integer creditAmount) {
        this.creditAmount = creditAmount;
    }

    public Integer getStartTimeFrom() {
        return startTimeFrom;
    }

    public void setStartTimeFrom(Integer startTimeFrom) {
        this.startTimeFrom = startTimeFrom;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Integer getNumber() {
        return number;
    }

    public void setNumber(Integer number) {
        this.number = number;
    }

    public Integer getApplynumber() {
        return applynumber;
    }

    public void setApplynumber(Integer applynumber) {
        this.applynumber = applynumber;
    }

    public Integer getAmount() {
        return amount;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }
}
