/*
 * Models one field of a feedback form as described by a JSON option record. The type string
 * becomes the Type enum and the required flag a boolean, while rules and mapping are kept as raw
 * JSON values for subclasses to interpret. Type.format is where an unknown type rejects the
 * record.
 */
package com.xiaomi.bbs.activity.forum.feedback;

import com.xiaomi.bbs.qanda.util.FormatUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackOption {
    public static final String OPTIONID = "optionid";
    public static final String TITLE = "title";
    public static final String DESCRIPTION = "description";
    public static final String IDENTIFIER = "identifier";
    public static final String TYPE = "type";
    public static final String RULES = "rules";
    public static final String MAPPING = "mapping";
    public static final String REQUIRED = "required";
    public static final int FORUM_TYPE = 0;
    public static final int PHONE_MODEL = 69;
    /**
     * As in the forum id table, these conditions compare two different literals and are always
     * false, so each option id takes its second value.
     */
    public static final int REGION = "mi_market".equals("english") ? 79 : 104;
    public static final int STAGE = "mi_market".equals("english") ? 73 : 103;

    public static final int VERSION = 70;
    public static final int BUG_DESCRIPTION = "mi_market".equals("english") ? 74 : 79;
    public static final int PROBABILITY = "mi_market".equals("english") ? 76 : 81;
    public static final int BUG_RETEST = "mi_market".equals("english") ? 75 : 80;
    public static final int LOG_FILE = "mi_market".equals("english") ? 78 : 83;

    public static final int SUBJECT_MIN_LENGTH = 3;
    public static final int SUBJECT_MAX_LENGTH = 80;
    public static final int DESCRIPTION_MIN_LENGTH = 3;

    private final String apiVersion = "1";

    public final int optionid;
    public final String title;
    public final String description;
    public final String identifier;
    public final Type type;
    public final Object rules;
    public final Object mappings;
    public final boolean required;

    /**
     * getString and get throw JSONException when their key is missing, while opt leaves mappings
     * null, so only the mapping entry is optional; required is true only for the exact string "1",
     * so "true" counts as not required.
     */
    public FeedbackOption(JSONObject json) throws JSONException {
        optionid = FormatUtil.parseInt(json.getString(OPTIONID));
        title = json.getString(TITLE);
        description = json.getString(DESCRIPTION);
        identifier = json.getString(IDENTIFIER);
        type = Type.format(json.getString(TYPE));
        rules = json.get(RULES);
        mappings = json.opt(MAPPING);
        required = json.getString(REQUIRED).equals("1");
    }

    /**
     * Always returns a plain FeedbackOption, never the select subclass; an unknown type throws
     * IllegalArgumentException rather than JSONException.
     */
    public static FeedbackOption format(JSONObject json) throws JSONException {
        FeedbackOption ret = null;
        Type type = Type.format(json.getString(TYPE));
        ret = new FeedbackOption(json);

        return ret;
    }

    public enum Type {
        SELECT, TEXTAREA, IMAGE;

        /**
         * Compares ignoring case against the lowercased names, so "Select" and "SELECT" both give
         * SELECT; any other string throws.
         */
        public static Type format(String type) {
            Type ret = null;
            if (type.equalsIgnoreCase(SELECT.toString())) {
                ret = SELECT;
            } else if (type.equalsIgnoreCase(TEXTAREA.toString())) {
                ret = TEXTAREA;
            } else if (type.equalsIgnoreCase(IMAGE.toString())) {
                ret = IMAGE;
            } else {
                throw new IllegalArgumentException();
            }
            return ret;
        }

        @Override
        public String toString() {
            return super.toString().toLowerCase();
        }
    }
}
