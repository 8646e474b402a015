/*
 * Holds one search result as Gson maps it, reading forum_name into boardName and subject into
 * hint. fromJSONObjectToList turns the JSONArray back into text and parses it as a List, which
 * Gson builds as an ArrayList.
 */
package com.xiaomi.bbs.plugin.search.ui;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SearchInfo {
    public String tid;
    @SerializedName("forum_name")
    public String boardName;
    public String author;
    public String authorid;
    @SerializedName("subject")
    public String hint;
    public String summary;
    public int replies;
    public int views;
    public String avatar;
    public long   dateline;


    public static ArrayList<SearchInfo> fromJSONObjectToList(JSONArray json){
        Gson gson = new Gson();
        return gson.fromJson(json.toString(),new TypeToken<List<SearchInfo>>(){}.getType());
    }

}
