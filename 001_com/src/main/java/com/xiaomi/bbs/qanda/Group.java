/*
 * Holds a group name and converts it to and from a one-field JSON object under the key "name",
 * either as a JSONObject or as its string form.
 */
package com.xiaomi.bbs.qanda;

import org.json.JSONException;
import org.json.JSONObject;

public class Group {
    private static final String NAME_KEY = "name";
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Group(String name) {
        this.name = name;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put(NAME_KEY, name);
        return obj;
    }

    /**
     * getString throws JSONException when "name" is absent, so parsing fails rather than yielding
     * a Group with a null name.
     */
    public Group(JSONObject obj) throws JSONException {
        name = obj.getString(NAME_KEY);
    }

    public static Group parseGroup(String groupString) throws JSONException {
        JSONObject obj = new JSONObject(groupString);
        return new Group(obj);
    }

    /**
     * Returns the JSON text, for example {"name":"x"}; group must be non-null.
     */
    public static String packGroup(Group group) throws JSONException {
        JSONObject obj = group.toJson();
        return obj.toString();
    }

}
