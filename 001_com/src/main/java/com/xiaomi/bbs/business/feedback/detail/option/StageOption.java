/*
 * Select option for the stage field that can preselect the entry for the running build, using the
 * keys "1", "2" and "3".
 */
package com.xiaomi.bbs.business.feedback.detail.option;

import com.xiaomi.bbs.business.feedback.utils.Build;

import org.json.JSONException;
import org.json.JSONObject;

public class StageOption extends FeedbackSelectOption {

    public StageOption(JSONObject jsonObj) throws JSONException {
        super(jsonObj);
    }

    public static final String ALPHA = "1";
    public static final String DEV = "2";
    public static final String STABLE = "3";

    public static final String ID = String.valueOf(STAGE);

    public int indexOfStage() {
        final String stage;
        // The alpha flag is checked before the development flag, so a build with both counts as
        // ALPHA. Anything else falls to STABLE, and a key that is not among the items gives -1.
        if (Build.IS_ALPHA_BUILD) {
            stage = ALPHA;
        } else if (Build.IS_DEVELOPMENT_VERSION) {
            stage = DEV;
        } else {
            stage = STABLE;
        }

        return findIndexByKey(stage);
    }
}
