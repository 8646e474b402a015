/*
 * Turns one part of a post message to and from JSON. Each JSON object names its part type by its
 * first key, whose value is the content, and image parts also carry size and URL fields.
 * parseSegment and packSegment convert a whole message between a JSON array string and a list of
 * segments.
 */
package com.xiaomi.bbs.business.feedback.detail;

import com.xiaomi.bbs.qanda.util.FormatUtil;
import com.xiaomi.bbs.base.asynctask.NoProguard;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Segment implements NoProguard {

    public static final String TXT = "txt";
    public static final String IMG = "img";
    public static final String QUOTE = "quote";
    public static final String VIDEO = "video";
    public static final String FACE = "face";
    public static final String HIDE_TXT = "hide_txt";

    public static final String HEIGHT = "height";
    public static final String WIDTH = "width";
    public static final String IMG_ORG = "img_org";
    public static final String IMG_SMALL = "img_small";
    public static final String ORG_SIZE = "org_size";

    public String content;
    public String type;
    public String img;
    public String imgSmall;
    public String imgOrg;
    public int height;
    public int width;
    public String orgSize;

    /**
     * The object must have at least one key, or iterator.next throws NoSuchElementException. The
     * first key returned becomes the type, for example {"txt":"hello"} gives type txt and content
     * hello.
     */
    public Segment(JSONObject object) throws JSONException {
        @SuppressWarnings("unchecked")
        Iterator<String> iterator = object.keys();
        type = iterator.next();
        content = object.optString(type);
        if (type.equals(IMG)) {
            // getString throws JSONException when height or width is missing. It also accepts the
            // int values that toJson writes.
            height = FormatUtil.parseInt(object.getString(HEIGHT));
            width = FormatUtil.parseInt(object.getString(WIDTH));
            imgSmall = object.optString(IMG_SMALL);
            imgOrg = object.optString(IMG_ORG);
            orgSize = object.optString(ORG_SIZE);
        }
    }

    /**
     * Mirrors the constructor: the type key holds the content, and the image fields are added only
     * for img.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put(type, content);
        if (type.equals(IMG)) {
            object.put(WIDTH, width);
            object.put(HEIGHT, height);
            object.put(IMG_SMALL, imgSmall);
            object.put(IMG_ORG, imgOrg);
            object.put(ORG_SIZE, orgSize);
        }
        return object;
    }

    public static List<Segment> parseSegment(String json) throws JSONException {
        List<Segment> segmentList = new ArrayList<>();
        // Invalid JSON throws JSONException here. Array entries that are not objects are skipped
        // by optJSONObject.
        JSONArray jSegmentList = new JSONArray(json);
        int size = jSegmentList.length();
        for (int i = 0; i < size; ++i) {
            JSONObject jSegment = jSegmentList.optJSONObject(i);
            if (jSegment != null) {
                segmentList.add(new Segment(jSegment));
            }
        }
        return segmentList;
    }

    public static String packSegment(List<Segment> list) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        // Null entries are skipped, so the packed array can be shorter than the list.
        for (Segment segment : list) {
            if (segment != null) {
                jsonArray.put(segment.toJson());
            }
        }
        return jsonArray.toString();
    }

    @Override
    public String toString() {
        return "Segment{" +
                "content='" + content + '\'' +
                ", type='" + type + '\'' +
                ", imgSmall='" + imgSmall + '\'' +
                ", imgOrg='" + imgOrg + '\'' +
                ", height=" + height +
                ", width=" + width +
                ", orgSize=" + orgSize +
                '}';
    }
}
