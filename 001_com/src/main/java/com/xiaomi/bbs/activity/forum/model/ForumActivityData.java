/*
 * Holds one forum activity's status, cover, type, place, start and end times, users, cost, credit,
 * supplies and allowed texts, and a flag named my. All are plain fields with getters and setters
 * that do no checks.
 */
package com.xiaomi.bbs.activity.forum.model;

/**
 * Server data of the forum screens (JSON, read with Gson).
 */
public class ForumActivityData {
    /**
     * status is an int used as it comes, and this class defines no named values for it.
     */
    private int status;
    private String cover;
    private String type;
    private String address;
    /**
     * starttime and endtime are Strings. Neither their format nor their order is checked here, so
     * an end before the start passes through unchanged.
     */
    private String starttime;
    private String endtime;
    /**
     * users, cost and credit are kept as Strings. Any arithmetic on them needs a parse first, and
     * Integer.parseInt throws NumberFormatException on text that is not a whole number.
     */
    private String users;
    private String cost;
    private String credit;
    private String supplies;
    private String allowed;
    /**
     * my reads false when never set.
     */
    private boolean my;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getUsers() {
        return users;
    }

    public void setUsers(String users) {
        this.users = users;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public String getCredit() {
        return credit;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public String getSupplies() {
        return supplies;
    }

    public void setSupplies(String supplies) {
        this.supplies = supplies;
    }

    public String getAllowed() {
        return allowed;
    }

    public void setAllowed(String allowed) {
        this.allowed = allowed;
    }

    public boolean getMy() {
        return my;
    }

    public void setMy(boolean my) {
        this.my = my;
    }
}
