/*
 * Gson adapter that reads a post object one field at a time into a BbsPostInfo, with one setter
 * for each known key. Reading is a single pass: beginObject, then a loop over name/value pairs,
 * then endObject.
 */
package com.xiaomi.bbs.model.typeAdapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.xiaomi.bbs.model.BbsPostInfo;

import java.io.IOException;

public class BbsPostInfoTypeAdapter extends TypeAdapter<BbsPostInfo> {

    @Override
    public void write(JsonWriter jsonWriter, BbsPostInfo postInfo) throws IOException {

    }

    @Override
    public BbsPostInfo read(JsonReader jsonReader) throws IOException {
        BbsPostInfo postInfo = new BbsPostInfo();
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            String name = jsonReader.nextName();
            // peek only inspects the next token; skipValue consumes the null so that the next
            // nextName call stays in step.
            if (jsonReader.peek() == JsonToken.NULL) {
                jsonReader.skipValue();
                continue;
            }
            // The read call used for each key decides which JSON it accepts. Gson's nextString
            // also takes numbers as text, and nextInt/nextLong also parse numeric strings. So
            // "views": 12 and "views": "12" both give "12", while "digest": "x" throws
            // NumberFormatException.
            switch (name) {
                case "tid":
                    // tid and fid are kept as strings even when the server sends them as numbers.
                    postInfo.setTid(jsonReader.nextString());
                    break;
                case "fid":
                    postInfo.setFid(jsonReader.nextString());
                    break;
                case "author":
                    postInfo.setAuthor(jsonReader.nextString());
                    break;
                case "authorid":
                    postInfo.setAuthorid(jsonReader.nextString());
                    break;
                case "subject":
                    postInfo.setSubject(jsonReader.nextString());
                    break;
                case "dateline":
                    // Read as a long; a value such as 3000000000 would not fit nextInt and would
                    // throw.
                    postInfo.setDateline(jsonReader.nextLong());
                    break;
                case "lastpost":
                    postInfo.setLastpost(jsonReader.nextLong());
                    break;
                case "lastposter":
                    postInfo.setLastposter(jsonReader.nextString());
                    break;
                case "views":
                    postInfo.setViews(jsonReader.nextString());
                    break;
                case "replies":
                    postInfo.setReplies(jsonReader.nextString());
                    break;
                case "displayorder":
                    // The integer keys (displayorder, digest, heats, type, uviptype, uviplevel,
                    // imageCount, top) must hold values within int range, or a
                    // NumberFormatException ends the parse.
                    postInfo.setDisplayorder(jsonReader.nextInt());
                    break;
                case "highlight":
                    postInfo.setHighlight(jsonReader.nextString());
                    break;
                case "digest":
                    postInfo.setDigest(jsonReader.nextInt());
                    break;
                case "rate":
                    postInfo.setRate(jsonReader.nextString());
                    break;
                case "attachment":
                    postInfo.setAttachment(jsonReader.nextString());
                    break;
                case "stickreply":
                    postInfo.setStickreply(jsonReader.nextString());
                    break;
                case "recommends":
                    postInfo.setRecommends(jsonReader.nextString());
                    break;
                case "heats":
                    postInfo.setHeats(jsonReader.nextInt());
                    break;
                case "sharetimes":
                    postInfo.setSharetimes(jsonReader.nextString());
                    break;
                case "maxposition":
                    postInfo.setMaxposition(jsonReader.nextString());
                    break;
                case "comments":
                    postInfo.setComments(jsonReader.nextString());
                    break;
                case "forum_name":
                    postInfo.setForumName(jsonReader.nextString());
                    break;
                case "summary":
                    postInfo.setSummary(jsonReader.nextString());
                    break;
                case "type":
                    postInfo.setType(jsonReader.nextInt());
                    break;
                // Keys and setter names do not match one to one: uviptype feeds setVipLevel and
                // uviplevel feeds setUvipLevel.
                case "uviptype":
                    postInfo.setVipLevel(jsonReader.nextInt());
                    break;
                case "uviplevel":
                    postInfo.setUvipLevel(jsonReader.nextInt());
                    break;
                case "authorgroup":
                    // A JSON null in any field is skipped before the switch, leaving the field
                    // empty.
                    postInfo.setAuthorgroup(jsonReader.nextString());
                    break;
                case "color":
                    postInfo.setColor(jsonReader.nextString());
                    break;
                case "imageCount":
                    postInfo.setImageCount(jsonReader.nextInt());
                    break;
                case "top":
                    postInfo.setTop(jsonReader.nextInt());
                    break;
                // Unknown keys are skipped whole, including nested objects or arrays, so the
                // reader stays positioned at the next name.
                default:
                    jsonReader.skipValue();
                    break;
            }
        }
        // Consumes the closing brace; without it the enclosing reader would be left inside this
        // object.
        jsonReader.endObject();
        // Fields absent from the JSON keep whatever BbsPostInfo's no-argument constructor set.
        return postInfo;
    }
}
