/*
 * Gson goes through NewBbsBoardTopInfoTypeAdapter because of the class annotation, while the
 * JSONObject constructor reads the same two keys for org.json callers.
 */
package com.xiaomi.bbs.model;

import com.google.gson.annotations.JsonAdapter;
import com.xiaomi.bbs.model.typeAdapter.NewBbsBoardTopInfoTypeAdapter;

import org.json.JSONObject;

/**
 * One of the board list's headline numbers (forum/statistics "topNumbers"): a name and an amount.
 */
@JsonAdapter(NewBbsBoardTopInfoTypeAdapter.class)
public class NewBbsBoardTopInfo {
    private String name;
    private String amount;

    public NewBbsBoardTopInfo() {
    }

    /**
     * A missing key gives an empty string, while a null object leaves both fields null, just as
     * the no-arg constructor does.
     */
    public NewBbsBoardTopInfo(JSONObject json) {
        if (json != null) {
            name = json.optString("name");
            amount = json.optString("amount");
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
