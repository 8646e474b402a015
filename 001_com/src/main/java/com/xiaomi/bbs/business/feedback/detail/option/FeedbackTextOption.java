/*
 * Marks an option parsed with type textarea; it adds nothing to the fields the base constructor
 * reads.
 */
package com.xiaomi.bbs.business.feedback.detail.option;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackTextOption extends FeedbackOption {

    public FeedbackTextOption(JSONObject jsonObj) throws JSONException {
        super(jsonObj);
    }
}
