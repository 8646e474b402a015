/*
 * Holds one search hit as Gson fills it, and converts a JSON array of hits into an ArrayList.
 */
package com.xiaomi.bbs.activity.search.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SearchInfo {
    public String tid;
    public String authorid;
    public int views;
    public int replies;
    /**
     * JSON "subject" lands in hint and "forum_name" in boardName; the other fields match by name.
     */
    @SerializedName("subject")
    public String hint;
    public String summary; // The matched content.
    public String author;
    public String avatar;
    @SerializedName("forum_name")
    public String boardName;
    /**
     * SearchAdapter multiplies this by 1000 before formatting it.
     */
    public long dateline;


    public SearchInfo() {
        
    }

    // Transform from JSONArray to List<SearchInfo> using Gson.
    public static ArrayList<SearchInfo> fromJSONObjectToList(final JSONArray array) {
        // Same string round trip through Gson as in ForumInfo, with a TypeToken for the list type.
        final ArrayList<SearchInfo> searchInfoArrayList = new Gson().fromJson(array.toString(),
                new TypeToken<List<SearchInfo>>(){}.getType());
        return searchInfoArrayList;
    }
}
