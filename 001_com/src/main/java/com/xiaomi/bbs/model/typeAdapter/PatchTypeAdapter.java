/*
 * Gson adapter that fills a Patch from a JSON object when reading and logs through LogUtil.d as it
 * goes. It logs a start marker, every key, the name and md5 values, and at the end the built
 * patch's toString.
 */
package com.xiaomi.bbs.model.typeAdapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.xiaomi.bbs.model.Patch;
import com.xiaomi.bbs.util.LogUtil;

import java.io.IOException;

public class PatchTypeAdapter extends TypeAdapter<Patch> {

    @Override
    public void write(JsonWriter jsonWriter, Patch patch) throws IOException {

    }

    @Override
    public Patch read(JsonReader jsonReader) throws IOException {
        LogUtil.d("PatchTypeAdapter", "begin");
        Patch patch = new Patch();
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            String name = jsonReader.nextName();
            LogUtil.d("PatchTypeAdapter", name);
            // Unlike the post adapter, this one skips no JSON null, so a null value for any known
            // key makes nextString or nextLong throw IllegalStateException.
            switch (name) {
                case "name":
                    String s_name = jsonReader.nextString();
                    LogUtil.d("PatchTypeAdapter", s_name);
                    // nextString never yields null, so the "" prefix leaves the value unchanged; a
                    // numeric JSON value is kept as its text.
                    patch.setName("" + s_name);
                    break;
                case "md5":
                    String s_md5 = jsonReader.nextString();
                    LogUtil.d("PatchTypeAdapter", s_md5);
                    patch.setMd5("" + s_md5);
                    break;
                case "desc":
                    patch.setDesc("" + jsonReader.nextString());
                    break;
                case "url":
                    patch.setUrl("" + jsonReader.nextString());
                    break;
                case "ver":
                    patch.setVer("" + jsonReader.nextString());
                    break;
                case "path":
                    patch.setPath("" + jsonReader.nextString());
                    break;
                case "date":
                    // date is the only numeric field; a quoted number is parsed too, but a
                    // non-numeric string throws NumberFormatException.
                    patch.setDate(jsonReader.nextLong());
                    break;
                default:
                    // Unknown keys are skipped whole so the loop stays aligned on names.
                    jsonReader.skipValue();
                    break;
            }
        }
        jsonReader.endObject();
        LogUtil.d("PATCH", patch.toString());
        return patch;
    }
}
