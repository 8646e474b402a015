/*
 * Builds a serializable snapshot of one forum user's profile from a JSON response, with the
 * constructor as the only parser. It reads top-level flags, then pulls fields from the optional
 * nested objects "base", "extend", "statistics", "uvipInfo" and "followsstatistic". It then turns
 * the two medal arrays into lists of the nested UvipMedal and Medal types. A missing section just
 * leaves its fields at their defaults, and a null input leaves the whole object at defaults with
 * empty medal lists.
 */
package com.xiaomi.bbs.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BbsUserInfoDetail implements Serializable {


    /**
     * Fixed so that serialized instances stay readable after the class changes; changing it makes
     * previously written data fail to deserialize.
     */
    private static final long serialVersionUID = 7368974599349737078L;
    public String miId;
    public String email;
    public String username;
    public String avatar;
    public int isMaster;
    public String groupTitle;
    public String score;
    public String experience;
    public String contribution;
    public boolean isAuthUser;
    public boolean isVipUser;
    public String rankingVip;
    public String uvipLevel;
    public int progress;
    public boolean isUvipUser;
    public int productCount;
    public int tongchengCount;
    public int schollCount;
    public int threadCount;
    public int postCount;
    public double coins;
    public String realname;
    public String mobile;
    public String address;
    public String province;
    public String city;
    public String dist;
    public String zipcode;
    public String qq;
    public int gender;
    public int age;

    /**
     * Starts as "" rather than null, so it stays empty even when the "extend" section is missing.
     */
    public String birthday = "";
    public String signHtml;
    public String site;

    public String lastVisitTime;
    public String lastSendTime;
    public String lastVisitIp;
    public String accountRegistIp;
    public String regdate;
    public String follows;
    public String fans;
    public String forums;
    /**
     * Created at declaration and only appended to, so neither medal list is ever null, even for a
     * null input.
     */
    public ArrayList<UvipMedal> uvipMedalList = new ArrayList<UvipMedal>();
    public ArrayList<Medal> medalList = new ArrayList<Medal>();

    public String dummy;
    public boolean exists;
    public QiandaoInfo qiandaoInfo;
    public QiandaoSuccessInfo qiandaoSuccessInfo;
    /**
     * The constructor never assigns this field, nor tongchengCount, schollCount, qiandaoInfo or
     * qiandaoSuccessInfo, so they keep their defaults unless set from outside.
     */
    public int sort = -1;

    /**
     * Holds the entire input object as JSON text, including the sections that are not mapped to
     * fields.
     */
    public String jsonData;

    /**
     * Reads each key with the org.json opt* getters, so absent or mistyped keys never throw.
     * Missing strings become "", ints 0, booleans false and the coin count 0.
     */
    public BbsUserInfoDetail(JSONObject jsonObject) {
        if (jsonObject != null) {
            jsonData = jsonObject.toString();
            dummy = jsonObject.optString("dummy");
            exists = jsonObject.optBoolean("exists");
            isMaster = jsonObject.optInt("ismaster");
            JSONObject baseJsonObject = jsonObject.optJSONObject("base");
            if (baseJsonObject != null) {
                miId = baseJsonObject.optString("miid");
                username = baseJsonObject.optString("username");
                groupTitle = baseJsonObject.optString("grouptitle");
                score = baseJsonObject.optString("credits");
                experience = baseJsonObject.optString("exp");
                contribution = baseJsonObject.optString("devote");
                // Any value other than 2 counts as true, so a missing "isrealauth" (read as 0)
                // marks the user as authenticated; the same rule applies to "isvip".
                isAuthUser = baseJsonObject.optInt("isrealauth") == 2 ? false : true;
                isVipUser = baseJsonObject.optInt("isvip") == 2 ? false : true;
                coins = baseJsonObject.optDouble("coins", 0);
            }
            JSONObject extendJsonObject = jsonObject.optJSONObject("extend");
            if (extendJsonObject != null) {
                email = extendJsonObject.optString("email");
                avatar = extendJsonObject.optString("avatar");
                realname = extendJsonObject.optString("realname");
                mobile = extendJsonObject.optString("mobile");
                address = extendJsonObject.optString("address");
                province = "province";
                province = extendJsonObject.optString("resideprovince");
                city = extendJsonObject.optString("residecity");
                dist = extendJsonObject.optString("residedist");
                zipcode = extendJsonObject.optString("zipcode");
                qq = extendJsonObject.optString("qq");
                gender = extendJsonObject.optInt("gender");
                // Falls back to -1 rather than 0 when "age" is missing or not numeric, so an
                // unknown age can be told apart from zero.
                age = extendJsonObject.optInt("age", -1);
                // Builds the date only when a birth year is present. For example, year "1990",
                // month "5", day "3" give "1990-5-3" with no zero padding, and a missing month or
                // day leaves an empty slot, as in "1990--".
                if (extendJsonObject.optString("birthyear") != null && !TextUtils.isEmpty(extendJsonObject.optString("birthyear"))) {
                    birthday = String.format("%s-%s-%s", extendJsonObject.optString("birthyear"), extendJsonObject.optString("birthmonth"), extendJsonObject.optString("birthday"));
                } else {
                    birthday = "";
                }
                signHtml = extendJsonObject.optString("signhtml");
                site = extendJsonObject.optString("site");
            }

            JSONObject statisticsJsonObject = jsonObject.optJSONObject("statistics");
            if (statisticsJsonObject != null) {
                threadCount = statisticsJsonObject.optInt("threads");
                postCount = statisticsJsonObject.optInt("posts");

                lastVisitTime = statisticsJsonObject.optString("lastactivity");
                lastSendTime = statisticsJsonObject.optString("lastpost");
                lastVisitIp = statisticsJsonObject.optString("lastip");
                accountRegistIp = statisticsJsonObject.optString("regip");
                regdate = statisticsJsonObject.optString("regdate");

            }
            JSONObject uvipInfoJsonObject = jsonObject.optJSONObject("uvipInfo");
            if (uvipInfoJsonObject != null) {
                rankingVip = uvipInfoJsonObject.optString("ranking_vip");
                uvipLevel = uvipInfoJsonObject.optString("level");
                // Unlike the "isrealauth" check above, this flag is true only when the value is
                // exactly 1, so a missing key means false.
                isUvipUser = uvipInfoJsonObject.optInt("is_vip_user") == 1;
                productCount = uvipInfoJsonObject.optInt("item_total_number");
                progress = uvipInfoJsonObject.optInt("progress");
            }

            JSONObject followsJsonObject = jsonObject.optJSONObject("followsstatistic");
            if (followsJsonObject != null) {
                follows = followsJsonObject.optString("follows");
                fans = followsJsonObject.optString("fans");
                forums = followsJsonObject.optString("forums");
            }

            JSONObject uvipMedalJsonObject = jsonObject.optJSONObject("uvipmedal");

            if (uvipMedalJsonObject != null) {
                // The VIP medals sit in a "data" array inside the "uvipmedal" object, and entries
                // that are not JSON objects are skipped.
                JSONArray jsonArray = uvipMedalJsonObject.optJSONArray("data");
                if (jsonArray != null && jsonArray.length() != 0) {
                    for (int i = 0, j = jsonArray.length(); i < j; i++) {
                        JSONObject dataJsonObject = jsonArray.optJSONObject(i);
                        if (dataJsonObject != null) {
                            UvipMedal uvipMedal = new UvipMedal(dataJsonObject);
                            uvipMedalList.add(uvipMedal);
                        }
                    }
                }
            }
            // Unlike "uvipmedal", "medal" is a top-level array whose entries wrap each medal in an
            // "info" object; an entry without "info" is dropped.
            JSONArray medalJsonObject = jsonObject.optJSONArray("medal");
            if (medalJsonObject != null && medalJsonObject.length() != 0) {
                for (int i = 0, j = medalJsonObject.length(); i < j; i++) {
                    JSONObject dataJsonObject = medalJsonObject.optJSONObject(i);
                    if (dataJsonObject != null) {
                        JSONObject infoJsonObject = dataJsonObject.optJSONObject("info");
                        if(infoJsonObject != null) {
                            Medal medal = new Medal(infoJsonObject);
                            medalList.add(medal);
                        }
                    }
                }
            }
        }
    }

    @Override
    public String toString() {
        return "BbsUserInfoDetail{" +
                "accountRegistIp='" + accountRegistIp + '\'' +
                ", miId='" + miId + '\'' +
                ", email='" + email + '\'' +
                ", username='" + username + '\'' +
                ", avatar='" + avatar + '\'' +
                ", groupTitle='" + groupTitle + '\'' +
                ", score='" + score + '\'' +
                ", experience='" + experience + '\'' +
                ", contribution='" + contribution + '\'' +
                ", isAuthUser=" + isAuthUser +
                ", isVipUser=" + isVipUser +
                ", rankingVip='" + rankingVip + '\'' +
                ", uvipLevel='" + uvipLevel + '\'' +
                ", isUvipUser=" + isUvipUser +
                ", tongchengCount=" + tongchengCount +
                ", schollCount=" + schollCount +
                ", threadCount=" + threadCount +
                ", postCount=" + postCount +
                ", realname='" + realname + '\'' +
                ", mobile='" + mobile + '\'' +
                ", address='" + address + '\'' +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", dist='" + dist + '\'' +
                ", zipcode='" + zipcode + '\'' +
                ", qq='" + qq + '\'' +
                ", gender=" + gender +
                ", birthday='" + birthday + '\'' +
                ", signHtml='" + signHtml + '\'' +
                ", site='" + site + '\'' +
                ", lastVisitTime='" + lastVisitTime + '\'' +
                ", lastSendTime='" + lastSendTime + '\'' +
                ", lastVisitIp='" + lastVisitIp + '\'' +
                ", uvipMedalList=" + uvipMedalList +
                ", medalList=" + medalList +
                ", dummy=" + dummy +
                ", exists=" + exists +
                '}';
    }

    /**
     * Name and image of one VIP medal, read from an element of the "uvipmedal" data array.
     */
    public static class UvipMedal implements Serializable {

        private static final long serialVersionUID = -7800006763941110398L;

        public String name;
        public String image;

        /**
         * Needs a non-null object, which the enclosing constructor checks before calling; missing
         * keys give "".
         */
        public UvipMedal(JSONObject jsonObject) {
            name = jsonObject.optString("name");
            image = jsonObject.optString("image");
        }
    }

    /**
     * Name and image of one ordinary medal, built from the "info" object of a "medal" array entry.
     */
    public static class Medal implements Serializable {

        private static final long serialVersionUID = -2809419171611098280L;

        public String name;
        public String image;

        /**
         * Relies on the same non-null precondition as UvipMedal; the caller passes the inner
         * "info" object, not the array element.
         */
        public Medal(JSONObject jsonObject) {
            name = jsonObject.optString("name");
            image = jsonObject.optString("image");
        }
    }

}
