package com.xiaomi.bbs.business.feedback.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.JsonSyntaxException;
import com.xiaomi.bbs.business.feedback.detail.FeedbackDraft;
import com.xiaomi.bbs.business.feedback.detail.TopicDraft;

import org.json.JSONException;

/**
 * The app's settings (default preferences), its own info file, and the drafts kept between
 * screens and services.
 */
public class PreferencesUtil {
    /**
     * The info file is kept apart from the default preferences and is private to the app.
     */
    private static final String INFO = "info";
    private static final String KEY_FEEDBACK_DRAFT = "feedback_draft";
    private static final String KEY_TOPIC_DRAFT = "topic_draft";

    public static SharedPreferences getDefaultPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getDefaultPreferences(context).getBoolean(key, defValue);
    }

    public static long getLong(Context context, String key, long defValue) {
        return getDefaultPreferences(context).getLong(key, defValue);
    }

    public static SharedPreferences getInfoPreferences(Context context) {
        return context.getSharedPreferences(INFO, Context.MODE_PRIVATE);
    }

    public static String getInfoString(Context context, String key) {
        // Null when the key was never written.
        return getInfoPreferences(context).getString(key, null);
    }

    public static void putInfoString(Context context, String key, String value) {
        getInfoPreferences(context).edit().putString(key, value).apply();
    }

    public static void saveFeedbackDraft(Context context, FeedbackDraft draft) {
        // A null draft stores null under the key, which a later restore reads as no draft.
        getDefaultPreferences(context).edit().putString(KEY_FEEDBACK_DRAFT, draft == null ? null : draft.toJson()).apply();
    }

    /**
     * The kept feedback draft, or null when there is none or it can't be read.
     */
    public static FeedbackDraft restoreFeedbackDraft(Context context) {
        String json = getDefaultPreferences(context).getString(KEY_FEEDBACK_DRAFT, null);
        // An empty string counts as no draft, so fromJson never gets blank text.
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return FeedbackDraft.fromJson(json);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    /**
     * The kept topic draft, or null when there is none or it can't be read.
     */
    public static TopicDraft restoreTopicDraft(Context context) {
        try {
            // The stored text may be null when no topic draft was kept; a draft that fails to
            // parse counts as none.
            return TopicDraft.parseTopicDraft(getDefaultPreferences(context).getString(KEY_TOPIC_DRAFT, null));
        } catch (JSONException e) {
            return null;
        }
    }

    public static void clearTopicDraft(Context context) {
        getDefaultPreferences(context).edit().remove(KEY_TOPIC_DRAFT).apply();
    }

    /**
     * Whether the kept topic draft is one of forum fid that failed to send.
     */
    public static boolean hasFailedTopicDraft(Context context, String fid) {
        TopicDraft draft = restoreTopicDraft(context);
        // A draft without a fid never matches, even when fid is null.
        return draft != null && draft.getFrom() == TopicDraft.FROM_SEND_FAILED
                && draft.getFid() != null && draft.getFid().equals(fid);
    }
}
