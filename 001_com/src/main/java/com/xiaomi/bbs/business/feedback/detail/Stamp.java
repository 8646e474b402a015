package com.xiaomi.bbs.business.feedback.detail;

import com.xiaomi.bbs.base.asynctask.NoProguard;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stamp of a thread (its kind, e.g. "Fixed"), kept as a one-key JSON object under "name".
 */
public class Stamp implements NoProguard {
    private static final String NAME = "name";
    private String name;

    public Stamp(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Null for null input; malformed JSON throws.
     */
    public static Stamp parseStamp(String json) throws JSONException {
        // A JSON object without name gives a Stamp with a null name, not null.
        return json == null ? null : new Stamp(new JSONObject(json).optString(NAME, null));
    }

    public static String packStamp(Stamp stamp) throws JSONException {
        // A null name packs to "{}", which parseStamp reads back as a null name.
        return stamp == null ? null : new JSONObject().put(NAME, stamp.name).toString();
    }
}
