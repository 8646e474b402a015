package com.xiaomi.bbs.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Today's sign-in as the user profile keeps it: the run of days, the total, the rank of the day and
 * the rewards won. Made from the sign reply's data object, or from a SignResult.
 */
public class QiandaoSuccessInfo implements Serializable {
    public int days;
    public int tdays;
    public int rank;
    /**
     * The day's sign-in order; 0 while today is not signed.
     */
    public int sort;
    public ArrayList<String> reward = new ArrayList<String>();

    public QiandaoSuccessInfo(JSONObject data) {
        if (data == null) {
            return;
        }
        days = data.optInt("days");
        tdays = data.optInt("tdays");
        rank = data.optInt("rank");
        sort = data.optInt("sort");
        JSONArray rewards = data.optJSONArray("reward");
        if (rewards != null) {
            for (int i = 0; i < rewards.length(); i++) {
                reward.add(rewards.optString(i));
            }
        }
    }

    public QiandaoSuccessInfo(SignResult result) {
        days = result.days;
        tdays = result.tdays;
        rank = result.rank;
        sort = result.rank;
        if (result.reward != null) {
            reward.addAll(result.reward);
        }
    }

    public int getDays() {
        return days;
    }

    public int getSort() {
        return sort;
    }
}
