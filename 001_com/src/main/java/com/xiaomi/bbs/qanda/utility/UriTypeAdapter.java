/*
 * Lets Gson store android.net.Uri values as plain JSON strings and read them back, once registered
 * as a type adapter.
 */
package com.xiaomi.bbs.qanda.utility;

import android.net.Uri;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * 用于Gson将Uri和String互转
 */

public class UriTypeAdapter implements JsonDeserializer<Uri>, JsonSerializer<Uri> {

    @Override
    public JsonElement serialize(Uri src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src.toString());
    }

    @Override
    public Uri deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Uri.parse does not check syntax, so any JSON string turns into a Uri here; malformed
        // text only surfaces later when the Uri is used.
        return Uri.parse(json.getAsString());
    }
}
