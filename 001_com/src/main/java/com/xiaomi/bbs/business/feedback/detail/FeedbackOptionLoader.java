/*
 * Loads the feedback option definitions through FileCacheLoader from a fixed request URL, with a
 * file in the app cache directory and a one-day interval, then parses the response into a map from
 * option id to FeedbackOption. FeedbackDetailActivity reads that map to fill its selection
 * spinners.
 */
package com.xiaomi.bbs.business.feedback.detail;

import android.app.AlarmManager;
import android.content.Context;

import com.xiaomi.bbs.business.feedback.detail.option.FeedbackOption;
import com.xiaomi.bbs.business.feedback.utils.FileCacheLoader;
import com.xiaomi.bbs.business.feedback.utils.UriUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class FeedbackOptionLoader extends FileCacheLoader {
    public FeedbackOptionLoader(Context context,String mRequestTag) {
        // AlarmManager.INTERVAL_DAY is a day in milliseconds, passed as the interval for the
        // cached file.
        super(context, buildRequestUrl(), cacheFile(context), AlarmManager.INTERVAL_DAY);
        // Stores the tag handed in by the activity, which builds it from its own TAG.
        this.mRequestTag = mRequestTag;
    }

    private static String buildRequestUrl() {
        return UriUtil.buildUri("bbsapp/thread/buglistoption/v/12/").toString();
    }

    private static File cacheFile(Context context) {
        return new File(context.getCacheDir(), "feedbackoptions");
    }

    @Override
    protected Object parseContent(String content) {
        Map<Integer, FeedbackOption> options = null;
        // Null content gives null, which onLoadFinished treats as no data.
        if (content == null) return options;
        options = new HashMap<Integer, FeedbackOption>();

        try {
            JSONObject json = new JSONObject(content);
            // Throws when the response has no "data" object, so the catch below returns an empty
            // map.
            JSONObject data = json.getJSONObject("data");
            Iterator<String> keys = data.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject option = data.getJSONObject(key);
                FeedbackOption fo = FeedbackOption.format(option);
                // The map key is the parsed optionid, not the JSON key; a repeated optionid
                // replaces the earlier entry.
                options.put(fo.optionid, fo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return options;
    }
}
