package com.xiaomi.bbs.qanda.util;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.xiaomi.bbs.qanda.utility.UriTypeAdapter;
import com.xiaomi.bbs.util.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * One Gson for the app; it reads and writes Uri fields as strings.
 */
public class GsonUtil {
    private static Gson gson;

    /**
     * Built once and shared. Gson instances are thread-safe, so callers on any thread may use it.
     */
    public static synchronized Gson newGson() {
        if (gson == null) {
            gson = new GsonBuilder().registerTypeAdapter(Uri.class, new UriTypeAdapter()).create();
        }
        return gson;
    }

    /**
     * Null for empty or malformed JSON.
     */
    public static <T> T gsonResolve(String json, Class<T> clazz) {
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        try {
            return newGson().fromJson(json, clazz);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    public static String toJson(Object object) {
        return newGson().toJson(object);
    }

    /**
     * Reads a JSON array, each element as clazz. Null for empty or malformed JSON.
     */
    public static <T> ArrayList<T> fromJsonToArrayList(String json, Type type, Class<T> clazz) {
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        try {
            ArrayList<T> list = new ArrayList<>();
            // JSON that isn't an array throws IllegalStateException here and gives null. So does
            // any element that fails to parse, so one bad element loses the whole list.
            for (JsonElement e : new JsonParser().parse(json).getAsJsonArray()) {
                list.add(newGson().fromJson(e, clazz));
            }
            return list;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
