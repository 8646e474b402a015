/*
 * User profile with avatar URL, group, id, name and level. The same five key constants name the
 * fields for Gson's @SerializedName and for the manual org.json methods. The group is stored as a
 * JSON string inside the user object, not as a nested object. packUser and parseUserInfo map null
 * to null; other failures surface as JSONException.
 */
package com.xiaomi.bbs.qanda;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    public static final String AVATAR = "avatar";
    public static final String GROUP = "group";
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String LEVEL = "level";

    @Expose
    @SerializedName(AVATAR)
    private String avatar; //用户头像 ，URL

    @Expose
    @SerializedName(GROUP)
    private Group group;

    @Expose
    @SerializedName(ID)
    private String id;

    @Expose
    @SerializedName(NAME)
    private String name; //用户名称

    @Expose
    @SerializedName(LEVEL)
    private int level;

    /**
     * level is not set here and stays 0.
     */
    public UserInfo(String avatar, Group group, String id, String name) {
        this.avatar = avatar;
        this.group = group;
        this.id = id;
        this.name = name;
    }

    /**
     * Every key is required: getString and getInt throw JSONException on a missing key, so a
     * partial object cannot be read.
     */
    public UserInfo(JSONObject obj) throws JSONException {
        id = obj.getString(ID);
        name = obj.getString(NAME);
        avatar = obj.getString(AVATAR);

        // GROUP holds Group's JSON text as a string, e.g. "group":"{\"name\":\"x\"}", so it is
        // read with getString and parsed a second time.
        group = Group.parseGroup(obj.getString(GROUP));
        level = obj.getInt(LEVEL);
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public static String packUser(UserInfo user) throws JSONException {
        return user == null ? null : user.toJson().toString();
    }


    /**
     * Mirror of the JSON constructor: the group is packed to a string before being stored, and
     * group must be non-null or packGroup fails.
     */
    private JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put(ID, id);
        obj.put(NAME, name);
        obj.put(AVATAR, avatar);
        obj.put(GROUP, Group.packGroup(group));
        obj.put(LEVEL, level);
        return obj;
    }

    public static UserInfo parseUserInfo(String jsonString) throws JSONException {
        if (jsonString == null) {
            return null;
        }
        JSONObject obj = new JSONObject(jsonString);
        return new UserInfo(obj);
    }
}
