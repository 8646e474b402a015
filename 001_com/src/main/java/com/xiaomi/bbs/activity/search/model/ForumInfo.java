/*
 * Holds one forum entry as Gson fills it, and converts a JSON array of forum objects into an
 * ArrayList.
 */
package com.xiaomi.bbs.activity.search.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Represent a forum info.
 */
public class ForumInfo {
    /**
     * Filled from the JSON key forum_id; the other fields match their JSON keys by name.
     */
    @SerializedName("forum_id")
    public String forumId;
    public String icon;
    public String name;
    public String fup;
    public String navimg;
    public String dotColor;

    public ForumInfo() {

    }

    // Transform from JSONArray to List<ForumInfo> using Gson.
    public static ArrayList<ForumInfo> fromJSONObjectToList(final JSONArray array) {
        // The array is printed to a string and reparsed. The anonymous TypeToken keeps the element
        // type, and an empty array yields an empty list.
        final ArrayList<ForumInfo> forumInfoArrayList = new Gson().fromJson(array.toString(),
                new TypeToken<List<ForumInfo>>(){}.getType());
        return forumInfoArrayList;
    }
}
