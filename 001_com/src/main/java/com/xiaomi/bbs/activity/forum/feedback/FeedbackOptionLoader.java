/*
 * Loads the feedback option definitions from a fixed server path and turns the response into a map
 * from option id to FeedbackOption. The URL, a cache file in the app cache directory and a one-day
 * duration go to FileCacheLoader, and parseContent overrides its parsing step.
 */
package com.xiaomi.bbs.activity.forum.feedback;

import android.content.Context;
import android.text.format.DateUtils;

import com.xiaomi.bbs.business.feedback.utils.FileCacheLoader;
import com.xiaomi.bbs.business.feedback.utils.UriUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class FeedbackOptionLoader extends FileCacheLoader {
    public FeedbackOptionLoader(Context context, String tag) {
        super(context, getOptionUrl(), getCacheFile(context), DateUtils.DAY_IN_MILLIS);
        mRequestTag = tag;
    }

    private static String getOptionUrl() {
        return UriUtil.buildUri("bbsapp/thread/buglistoption/v/12/").toString();
    }

    private static File getCacheFile(Context context) {
        return new File(context.getCacheDir(), "feedbackoptions");
    }

    @Override
    protected Object parseContent(String content) {
        // Returns null when there is no content; if parsing fails partway, the exception is
        // swallowed and the map keeps the records read before the failing one. A repeated optionid
        // keeps the later record.
        Map<Integer, FeedbackOption> options = null;
        if (content != null) {
            options = new HashMap<Integer, FeedbackOption>();
            try {
                JSONObject json = (new JSONObject(content)).getJSONObject("data");
                Iterator<String> keys = json.keys();
                FeedbackOption option;
                while (keys.hasNext()) {
                    option = FeedbackOption.format(json.getJSONObject(keys.next()));
                    options.put(option.optionid, option);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return options;
    }

}
