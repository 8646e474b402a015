/*
 * Select option for the version field; it preselects the item whose name equals the running
 * build's incremental version string.
 */
package com.xiaomi.bbs.business.feedback.detail.option;

import com.xiaomi.bbs.business.feedback.utils.Build;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionOption extends FeedbackSelectOption {

    public VersionOption(JSONObject jsonObj) throws JSONException {
        super(jsonObj);
    }

    public static final String ID = String.valueOf(VERSION_2);

    public int indexOfVersion() {
        final String incremental = Build.VERSION.INCREMENTAL;
        // A null or unmatched version makes searchItemByName return null, which indexOf turns into
        // -1.
        return items.indexOf(searchItemByName(incremental));
    }
}
