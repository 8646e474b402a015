/*
 * Models one question row, both as Gson reads it from the list API and as it maps to and from a
 * database row. The Cursor constructor and toContentValues use the same column names as the JSON
 * keys. The nested user is stored through UserInfo's pack and parse helpers, and the recommended
 * answer is stored as a Gson JSON string. The display helpers delegate to recommendAnswer and fall
 * back to false or an empty string when it is null, and equality rests on id alone.
 */
package com.xiaomi.bbs.qanda.qandalist;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.xiaomi.bbs.qanda.UserInfo;

import org.json.JSONException;

public class QAndAInfoResult {

    public static final String ID = "id";
    public static final String PID = "pid";
    public static final String TITLE = "title";
    public static final String REPLIES = "replies";
    public static final String VIEWS = "views";
    public static final String URL = "url";
    public static final String DATELINE = "dateline";
    public static final String USER = "user";
    public static final String RECOMMEND_ANSWER = "recommendAnswer";
    public static final String SPECIAL_TYPE = "specialType";
    public static final String REWARD_PRICE = "rewardprice";

    public static final String JAMP_TO_NORMAL_DETAIL = "0";

    public static final String JAMP_TO_Q_AND_A_DETAIL = "1";

    public static final String JAMP_TO_NETWORK = "2";

    @SerializedName(ID)
    @Expose
    public String id;

    @SerializedName(PID)
    @Expose
    public String pid;

    @SerializedName(TITLE)
    @Expose
    public String title;

    @SerializedName(REPLIES)
    @Expose
    public String replies;

    @SerializedName(VIEWS)
    @Expose
    public String views;

    @SerializedName(URL)
    @Expose
    public String url;

    @SerializedName(DATELINE)
    @Expose
    public String dateline;

    @SerializedName(USER)
    @Expose
    public UserInfo user;

    /**
     * Kept as a float from the JSON; getRewardPrice truncates it for display.
     */
    @SerializedName(REWARD_PRICE)
    @Expose
    public float rewardprice;

    @SerializedName(RECOMMEND_ANSWER)
    @Expose
    public RecommendAnswer recommendAnswer;

    @SerializedName(SPECIAL_TYPE)
    @Expose
    public String specialType;

    /**
     * Marker set through setEmptyType; it has no JSON key and is not written to ContentValues, so
     * it does not survive a save and reload.
     */
    private boolean emptyType;

    public QAndAInfoResult() {
    }

    public QAndAInfoResult(Cursor cursor) {
        id = cursor.getString(cursor.getColumnIndex(ID));
        pid = cursor.getString(cursor.getColumnIndex(PID));
        title = cursor.getString(cursor.getColumnIndex(TITLE));
        views = cursor.getString(cursor.getColumnIndex(VIEWS));
        replies = cursor.getString(cursor.getColumnIndex(REPLIES));
        url = cursor.getString(cursor.getColumnIndex(URL));
        dateline = cursor.getString(cursor.getColumnIndex(DATELINE));
        // If parsing user throws a JSONException, recommendAnswer is skipped too and both stay
        // null, while the remaining columns are still read.
        try {
            user = UserInfo.parseUserInfo(cursor.getString(cursor.getColumnIndex(USER)));
            recommendAnswer = new Gson().fromJson(cursor.getString(cursor.getColumnIndex(RECOMMEND_ANSWER)),RecommendAnswer.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        specialType = cursor.getString(cursor.getColumnIndex(SPECIAL_TYPE));
        rewardprice = cursor.getFloat(cursor.getColumnIndex(REWARD_PRICE));
    }

    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(ID, id);
        cv.put(PID, pid);
        cv.put(TITLE, title);
        cv.put(REPLIES, replies);
        cv.put(VIEWS, views);
        cv.put(URL, url);
        cv.put(DATELINE, dateline);
        // If packing user throws a JSONException, the recommendAnswer column is also left out of
        // the values.
        try {
            cv.put(USER, UserInfo.packUser(user));
            cv.put(RECOMMEND_ANSWER,new Gson().toJson(recommendAnswer));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        cv.put(SPECIAL_TYPE, specialType);
        cv.put(REWARD_PRICE, rewardprice);
        return cv;
    }

    /**
     * Returns this so a new instance can be flagged in one expression.
     */
    public QAndAInfoResult setEmptyType() {
        this.emptyType = true;
        return this;
    }

    public boolean isEmptyType() {
        return this.emptyType;
    }

    /**
     * Drops the fraction; for example, 12.9 becomes 12.
     */
    public int getRewardPrice(){
        return (int)rewardprice;
    }

    public boolean isAdType(){
        return recommendAnswer != null && recommendAnswer.isAdType();
    }

    public boolean isOnlyTitle(){
        return recommendAnswer != null &&  recommendAnswer.isOnlyTitle();
    }

    public String getFirstImageUrl(){
        return recommendAnswer != null ? recommendAnswer.getFirstImageUrl() :  "";
    }

    /**
     * Two results with the same id are equal whatever their other fields, and hashCode follows the
     * same rule, so collections compare questions by id.
     */
    @Override
    public boolean equals(Object o) {
        if(this == o){
            return true;
        }
        if(o == null || getClass() != o.getClass()){
            return false;
        }

        QAndAInfoResult other = (QAndAInfoResult) o;
        return this.id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return this.id.hashCode();
    }
}
