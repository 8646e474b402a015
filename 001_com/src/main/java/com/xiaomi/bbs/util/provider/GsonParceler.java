package com.xiaomi.bbs.util.provider;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;

/**
 * Turns an object into text that carries its class, and back, so that it can cross a process
 * boundary as a string: {"class": NAME, "value": JSON}.
 */
public class GsonParceler {
    private final Gson gson;

    public GsonParceler(Gson gson) {
        this.gson = gson;
    }

    public String encode(Object instance) throws IOException {
        JsonObject o = new JsonObject();
        // The runtime class name is stored so that decode rebuilds the same subclass. Renaming or
        // moving that class leaves older strings undecodable.
        o.addProperty("class", instance.getClass().getName());
        o.add("value", gson.toJsonTree(instance));
        return gson.toJson(o);
    }

    @SuppressWarnings("unchecked")
    public <T> T decode(String json) throws IOException {
        try {
            JsonObject o = new JsonParser().parse(json).getAsJsonObject();
            // A missing "class" gives NullPointerException, and non-object JSON gives
            // IllegalStateException; both are turned into IOException below.
            Class<?> type = Class.forName(o.get("class").getAsString());
            JsonElement value = o.get("value");
            return (T) gson.fromJson(value, type);
        } catch (ClassNotFoundException | JsonParseException | IllegalStateException | NullPointerException e) {
            // The message carries the whole input text.
            throw new IOException("can't decode " + json, e);
        }
    }
}
