/*
 * Marks an option parsed with type image; all of its fields come from the base constructor.
 */
package com.xiaomi.bbs.business.feedback.detail.option;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackImageOption extends FeedbackOption {

    public FeedbackImageOption(JSONObject jsonObj) throws JSONException {
        super(jsonObj);
    }
}
