/*
 * Copies each top-level key of a JSON object into options, with each value read as a string; a
 * JSONException from any key ends construction.
 */
package com.xiaomi.bbs.business.feedback.detail;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Feedback {
    public static final String OPTIONS = "options";

    public final Map<String, String> options = new HashMap<>();

    public Feedback(JSONObject object) throws JSONException {

        Iterator<String> iterator = object.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            options.put(key, object.getString(key));
        }
    }
}
