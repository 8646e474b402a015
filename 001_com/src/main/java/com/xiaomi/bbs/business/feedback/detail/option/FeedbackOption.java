/*
 * Parses one feedback form option from a JSON object into final fields, and picks the concrete
 * class for it. The static format reads the type string first, then hands the same object to the
 * select, text or image class. Every path ends in the base constructor, so all the required keys
 * are read the same way for every class. Type.format maps the type string to an enum value and
 * throws IllegalArgumentException for any other value, so an unknown type stops parsing.
 */
package com.xiaomi.bbs.business.feedback.detail.option;

import com.xiaomi.bbs.qanda.util.FormatUtil;
import com.xiaomi.bbs.base.asynctask.NoProguard;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackOption implements NoProguard {

    public static final int FORUM_TYPE = 0;

    public static final int DESCRIPTION_MIN_LENGTH = 3;
    public static final int SUBJECT_MIN_LENGTH = 3;
    public static final int SUBJECT_MAX_LENGTH = 80;

    /**
     * Numeric option ids; FeedbackSelectOption.format and its subclasses compare the string forms
     * of PHONE_MODEL, VERSION_2, STAGE and REGION with the optionid string to choose a class.
     */
    public static final int LOG_FILE = 83;
    public static final int PHONE_MODEL = 69;
    public static final int VERSION_2 = 70;
    public static final int STAGE = 103;
    public static final int REGION = 104;

    public static final int BUG_DESCRIPTION = 79;
    public static final int PROBABILITY = 81;
    public static final int BUG_RETEST = 80;


    public static final String OPTIONID = "optionid";
    public static final String TITLE = "title";
    public static final String DESCRIPTION = "description";
    public static final String IDENTIFIER = "identifier";
    public static final String TYPE = "type";
    public static final String RULES = "rules";
    public static final String MAPPING = "mapping";
    public static final String REQUIRED = "required";

    public final int optionid;
    public final String title, description;
    public final String identifier;
    public final boolean required;
    public final Type type;
    public final Object rules, mappings;
    /**
     * Only this exact string marks an option as required; any other value, such as "0" or "true",
     * leaves required false.
     */
    private final String sRequired = "1";

    /**
     * Each getString or get call throws JSONException when its key is absent, so every key read
     * here is mandatory except mapping, which is read with opt and stays null when missing.
     */
    public FeedbackOption(JSONObject jsonObj) throws JSONException {
        optionid = FormatUtil.parseInt(jsonObj.getString(OPTIONID));
        title = jsonObj.getString(TITLE);
        description = jsonObj.getString(DESCRIPTION);
        identifier = jsonObj.getString(IDENTIFIER);
        type = Type.format(jsonObj.getString(TYPE));
        rules = jsonObj.get(RULES);
        mappings = jsonObj.opt(MAPPING);
        required = jsonObj.getString(REQUIRED).equals(sRequired);
    }

    public enum Type {
        SELECT, TEXTAREA, IMAGE;

        /**
         * Compares ignoring case against the lowercase names from toString, so "select", "Select"
         * and "SELECT" all give SELECT, while a string like "radio" throws.
         */
        public static Type format(String type) {
            if (type.equalsIgnoreCase(SELECT.toString())) {
                return SELECT;
            } else if (type.equalsIgnoreCase(TEXTAREA.toString())) {
                return TEXTAREA;
            } else if (type.equalsIgnoreCase(IMAGE.toString())) {
                return IMAGE;
            } else {
                throw new IllegalArgumentException();
            }
        }

        @Override
        public String toString() {
            // Gives the lowercase form, so IMAGE prints as "image"; format compares input against
            // this value.
            return super.toString().toLowerCase();
        }
    }

    /**
     * 将JSON格式数据转为FeedBackOption
     */
    public static FeedbackOption format(JSONObject jsonObj) throws JSONException {
        // The type must be known before any object is built so the right subclass can be chosen;
        // select options then go through a second dispatch on optionid.
        Type type = Type.format(jsonObj.getString(TYPE));

        switch (type) {
            case SELECT:
                return FeedbackSelectOption.format(jsonObj);
            case TEXTAREA:
                return new FeedbackTextOption(jsonObj);
            case IMAGE:
                return new FeedbackImageOption(jsonObj);
        }

        return new FeedbackOption(jsonObj);
    }
}
