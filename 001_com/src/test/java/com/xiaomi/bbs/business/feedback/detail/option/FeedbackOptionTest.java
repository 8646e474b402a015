/*
 * Checks FeedbackOption.format, which turns one option in the server's JSON into a typed option
 * object. The type string chooses the subclass, optionid comes back as a number and required as a
 * flag. The option helper builds a complete object, so each case changes only the type, the
 * required value or one removed key.
 */
package com.xiaomi.bbs.business.feedback.detail.option;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedbackOptionTest {

    /**
     * Every key format reads is present, and optionid is the string "79", which the test expects
     * back as the int 79.
     */
    private static JSONObject option(String type, String required) throws JSONException {
        return new JSONObject().put("optionid", "79").put("title", "Description").put("description", "")
                .put("identifier", "desc").put("type", type).put("required", required).put("rules", "");
    }

    /** The server's options: the type picks the kind (in any case), only "1" is required, a missing key or an unknown type is refused. */
    @Test
    public void optionsAreReadAsTheCodeSays() throws Exception {
        FeedbackOption text = FeedbackOption.format(option("TextArea", "1"));
        assertTrue(text instanceof FeedbackTextOption);
        assertEquals(FeedbackOption.Type.TEXTAREA, text.type);
        assertEquals(79, text.optionid);
        assertTrue(text.required);
        assertTrue(FeedbackOption.format(option("image", "0")) instanceof FeedbackImageOption);
        // "true" is not "1", so required stays false.
        assertFalse(FeedbackOption.format(option("image", "true")).required);

        try {
            // "radio" is not a type format knows, so it throws IllegalArgumentException rather
            // than returning an option.
            FeedbackOption.format(option("radio", "1"));
            fail("unknown type");
        } catch (IllegalArgumentException expected) {
        }
        JSONObject noTitle = option("textarea", "1");
        noTitle.remove("title");
        try {
            // With title removed, format throws JSONException, so a missing key is refused instead
            // of given a default.
            FeedbackOption.format(noTitle);
            fail("missing title");
        } catch (JSONException expected) {
        }
    }
}
