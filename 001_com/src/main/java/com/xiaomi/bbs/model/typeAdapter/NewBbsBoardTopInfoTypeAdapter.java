/*
 * Gson adapter that maps a board-top entry to and from a JSON object with two fields, name and
 * amount. Any other keys are ignored when reading.
 */
package com.xiaomi.bbs.model.typeAdapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.xiaomi.bbs.model.NewBbsBoardTopInfo;

import java.io.IOException;

public class NewBbsBoardTopInfoTypeAdapter extends TypeAdapter<NewBbsBoardTopInfo> {

    @Override
    public void write(JsonWriter jsonWriter, NewBbsBoardTopInfo newBbsBoardTopInfo) throws IOException {
        // Writes name before amount; read accepts the two keys in any order.
        jsonWriter.beginObject()
                .name("name").value(newBbsBoardTopInfo.getName())
                .name("amount").value(newBbsBoardTopInfo.getAmount())
                .endObject();
    }

    @Override
    public NewBbsBoardTopInfo read(JsonReader jsonReader) throws IOException {
        NewBbsBoardTopInfo info = new NewBbsBoardTopInfo();
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            // There is no null check, so a JSON null for either key makes nextString throw
            // IllegalStateException.
            switch (jsonReader.nextName()) {
                case "name":
                    info.setName(jsonReader.nextString());
                    break;
                case "amount":
                    // amount is read as a string, so 7 and "7" both yield "7".
                    info.setAmount(jsonReader.nextString());
                    break;
                default:
                    jsonReader.skipValue();
                    break;
            }
        }
        jsonReader.endObject();
        return info;
    }
}
