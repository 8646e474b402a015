/*
 * Sets up a FileCacheLoader with a fixed forum-list URL and a fixed cache file under the app cache
 * directory, then turns the response text into a NodeResult with Gson. The second constructor only
 * adds a request tag. parseContent returns the whole result, or null when parsing fails or the
 * payload has no data object.
 */
package com.xiaomi.bbs.business.feedback.detail;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.xiaomi.bbs.business.feedback.BaseResult;
import com.xiaomi.bbs.business.feedback.utils.FileCacheLoader;
import com.xiaomi.bbs.base.asynctask.NoProguard;
import com.xiaomi.bbs.business.feedback.utils.UriUtil;

import java.io.File;

public class ForumNodeLoader extends FileCacheLoader {

    /**
     * The cache file is this name inside Context.getCacheDir(), so a different name points to a
     * different file.
     */
    public static final String CACHE_FILE_NAME = "forums_v2";

    public ForumNodeLoader(Context context) {
        super(context, getForumsUrl(), getCacheFile(context));
    }

    public ForumNodeLoader(Context context, String tag) {
        super(context, getForumsUrl(), getCacheFile(context));
        // The tag is an inherited field, so it can only be set once the superclass constructor has
        // returned.
        mRequestTag = tag;
    }

    /**
     * This must be static because it is evaluated as an argument to super(), before the instance
     * exists.
     */
    private static String getForumsUrl() {
        return UriUtil.buildUri("bbsapp/thread/bugsubs/v/12/").toString();
    }

    private static File getCacheFile(Context context) {
        return new File(context.getCacheDir(), CACHE_FILE_NAME);
    }

    @Override
    protected Object parseContent(String content) {
        Gson gson = new Gson();
        try {
            // Gson returns null for empty input rather than throwing, so that case reaches the
            // null check below.
            NodeResult result = gson.fromJson(content, NodeResult.class);
            // A response that parses but has no data object is treated the same as a parse
            // failure.
            if (result != null && result.data != null) {
                return result;
            }
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Data is the root node of the response, and its children array holds the ForumNode entries
     * that the UI lists.
     */
    static class NodeResult extends BaseResult implements NoProguard {
        Data data;

        static class Data implements NoProguard {
            public String type;
            public String allowpost;
            public String name;
            public String fid;
            public ForumNode[] children;
        }
    }
}
