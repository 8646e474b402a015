/*
 * Turns a user JSON object into identity fields and a set of permission flags. The constructor
 * keeps the whole JSON text in jsonData and reads the "base", "extend" and "groupRights"
 * sub-objects, each only when present. Each boolean right is true only when its value is exactly
 * 1.
 */
package com.xiaomi.bbs.model;

import org.json.JSONObject;

public class BbsUserInfo {
    public static class BbsUserRights {
        public boolean allowmanagecomment; // 可以管理点评
        public boolean allowcommentpost; // 可以点评主题
        public boolean allowcommentreply;
        public boolean allowpost;
        public boolean allowreply;
        public boolean allowpostimage;
        public boolean allowpostactivity; // 可以发活动
        public boolean allowpostpoll; // 可以发投票
        public boolean allowdelpost; // 可以删帖
        public boolean issuper; // 超级权限
        /**
         * The default true lasts only when "groupRights" is absent or the JSON is null; when
         * "groupRights" exists without "allowrate", the constructor sets it to false.
         */
        public boolean allowrate = true; // 评分权限
        public int likeinteractive;
        public boolean allowmassprune;// 可以批量删帖
        public boolean adminrights;
        public int raterangemin;
        public int raterangemax;

    }
    public String miId;
    public String username;
    public int groupId;
    public String email;
    public String avatar;
    /**
     * Not set by the constructor, so it stays 0; needRegister likewise stays false.
     */
    public int avatarstatus;
    public boolean isadmin;
    public boolean needRegister = false;

    public String jsonData;

    /**
     * Created eagerly, so rights is never null even when the JSON lacks "groupRights".
     */
    public BbsUserRights rights = new BbsUserRights();

    public BbsUserInfo(JSONObject jsonObject) {
        if (jsonObject != null) {
            // Kept as the full serialized input, including parts this class does not parse.
            jsonData = jsonObject.toString();
            JSONObject baseObject = jsonObject.optJSONObject("base");
            if (baseObject != null) {
                miId = baseObject.optString("miid");
                username = baseObject.optString("username");
                groupId = baseObject.optInt("groupid");
                isadmin = baseObject.optInt("isadmin") == 1;

            }

            JSONObject extendObject = jsonObject.optJSONObject("extend");
            if (extendObject != null) {
                email = extendObject.optString("email");
                avatar = extendObject.optString("avatar");
            }

            JSONObject rightsObject = jsonObject.optJSONObject("groupRights");
            if (rightsObject != null) {
                rights.allowmanagecomment = rightsObject.optInt("allowmanagecomment") == 1;
                rights.allowcommentpost = rightsObject.optInt("allowcommentpost") == 1;
                rights.allowcommentreply = rightsObject.optInt("allowcommentreply") == 1;
                rights.allowpost = (rightsObject.optInt("allowpost") == 1);
                rights.allowreply = (rightsObject.optInt("allowreply") == 1);
                rights.allowpostimage = (rightsObject.optInt("allowpostimage") == 1);
                rights.allowpostactivity = (rightsObject.optInt("allowpostactivity") == 1);
                rights.allowpostpoll = (rightsObject.optInt("allowpostpoll") == 1);
                rights.allowdelpost = (rightsObject.optInt("allowdelpost") == 1);
                rights.allowmassprune=(rightsObject.optInt("allowmassprune") == 1);
                // The JSON key is "super", not "issuper".
                rights.issuper=(rightsObject.optInt("super") == 1);
                rights.allowrate=(rightsObject.optInt("allowrate") == 1);
                // Missing range values become 0 through optInt, so both bounds can be 0.
                rights.raterangemax = rightsObject.optInt("raterangemax");
                rights.raterangemin = rightsObject.optInt("raterangemin");
                rights.likeinteractive = rightsObject.optInt("likeinteractive");
                rights.adminrights = rightsObject.optInt("adminrights") == 1;
            }
        }
    }
}
