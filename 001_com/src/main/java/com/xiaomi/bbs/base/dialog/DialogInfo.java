/*
 * Holds one dialog's text, link and kind, and moves them between a database row, a JSON object and
 * ContentValues using the same three keys, INFO, URL and TYPE. The Cursor and JSON constructors
 * read those keys, and toContentValues and toJSONObject write them back, so data saved in one form
 * can be read back from another. The id field travels in none of these forms and is only set
 * through a constructor or setId.
 */
package com.xiaomi.bbs.base.dialog;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.JsonParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogInfo {

    private String id;
    private String info;
    private String url;
    private String type;

    public static String INFO = "info";
    public static String URL = "url";
    public static String TYPE = "type";

    public DialogInfo() {

    }

    public DialogInfo(String info) {
        this.info = info;
    }

    public DialogInfo(String id, String info) {
        this.id = id;
        this.info = info;
    }

    /**
     * Reads the row the cursor currently points at, so the cursor must already be positioned on a
     * row that has all three columns.
     */
    public DialogInfo(Cursor cursor) {
        this.info = cursor.getString(cursor.getColumnIndex(INFO));
        this.url = cursor.getString(cursor.getColumnIndex(URL));
        this.type = cursor.getString(cursor.getColumnIndex(TYPE));
    }

    /**
     * optString gives an empty string instead of null for a missing key, so fields filled here are
     * never null.
     */
    public DialogInfo(JSONObject data) {
        this.info = data.optString(INFO);
        this.url = data.optString(URL);
        this.type = data.optString(TYPE);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(INFO, info);
        values.put(TYPE, type);
        values.put(URL, url);
        return values;
    }

    /**
     * A null field is left out of the result, since put with a null value removes the key; both
     * catch blocks still return whatever was built so far.
     */
    public JSONObject toJSONObject() {
        JSONObject data = new JSONObject();
        try {
            data.put(INFO, info);
            data.put(URL, url);
            data.put(TYPE, type);
            return data;
        } catch (JSONException e) {
            return data;
        } catch (JsonParseException e) {
            return data;
        }
    }

}
