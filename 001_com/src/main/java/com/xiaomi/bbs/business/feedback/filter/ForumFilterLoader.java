/*
 * Fetches a forum's filter definitions through FileCacheLoader, handing it a request URL carrying
 * fid and a per-forum cache file, and parses the JSON body into the ForumFilterInfo array that
 * ForumFilterActivity consumes.
 */
package com.xiaomi.bbs.business.feedback.filter;

import android.content.Context;

import com.google.gson.Gson;
import com.xiaomi.bbs.business.feedback.BaseResult;
import com.xiaomi.bbs.business.feedback.utils.FileCacheLoader;
import com.xiaomi.bbs.business.feedback.utils.UriUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ForumFilterLoader extends FileCacheLoader {
    private static final String API_PATH = "bbsapp/thread/getforumfilters/v/12/";
    public ForumFilterLoader(Context context, String fid) {
        super(context, buildRequestUrl(fid), getCacheFile(context, fid));
    }

    /**
     * Produces the API path with a single fid query parameter through UriUtil.buildUri.
     */
    private static String buildRequestUrl(String fid) {
        Map<String, String> params = new HashMap<>();
        params.put("fid", fid);
        return UriUtil.buildUri(API_PATH, params).toString();
    }

    /**
     * Creates the forum_filter directory under the app cache directory when it is missing, and
     * names the file after fid, so each forum caches separately.
     */
    private static File getCacheFile(Context context, String fid) {
        File cacheDir = new File(context.getCacheDir(), "forum_filter");
        if (!cacheDir.exists() || !cacheDir.isDirectory()) {
            cacheDir.mkdir();
        }
        return new File(cacheDir, fid);
    }

    @Override
    protected Object parseContent(String content) {
        ForumFilterInfo[] infos = null;
        try {
            FilterResult result = new Gson().fromJson(content, FilterResult.class);
            int size = result.data.size();
            infos = new ForumFilterInfo[size];
            if (result != null && result.data != null) {
                for (int i = 0; i < size; i++) {
                    infos[i] = result.data.get(i);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return infos;
    }


    /**
     * The data field receives the JSON data array; the other response fields come from BaseResult.
     */
    public static class FilterResult extends BaseResult {
        public List<ForumFilterInfo> data;
    }
}
