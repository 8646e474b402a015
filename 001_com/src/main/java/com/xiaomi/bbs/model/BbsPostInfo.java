/*
 * Represents one forum thread summary read from a JSON object. The constructor reads flat fields
 * with the lenient opt* getters. It then uses the numeric type to decide how to read the extra
 * key, as an image list, an ActivityExtraInfo object or an amount. It takes the avatar from either
 * an array or a plain string and keeps the full source JSON text for getJson. The two timestamps
 * are stored as received and are multiplied to a larger unit only in their getters.
 */
package com.xiaomi.bbs.model;

import com.google.gson.annotations.JsonAdapter;
import com.xiaomi.bbs.model.typeAdapter.BbsPostInfoTypeAdapter;
import com.xiaomi.bbs.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gson hands this class to BbsPostInfoTypeAdapter instead of its reflective field mapping, so a
 * field added here reaches Gson only if that adapter handles it.
 */
@JsonAdapter(BbsPostInfoTypeAdapter.class)
public class BbsPostInfo {
    private static final String TAG = "BbsPostInfo";
    private String tid;
    private String fid;
    private String author;
    private String authorid;
    private String subject;
    /**
     * Stored as received; getDateline multiplies by 1000 (1234 becomes 1234000), so setDateline
     * expects the same unscaled unit.
     */
    private long dateline;
    private long lastpost;
    private String lastposter;
    private String views;
    private String replies;
    /**
     * An int here, read with optInt, unlike the string displayorder in BbsBoardInfo.
     */
    private int displayorder;
    private String highlight;
    private int digest;
    private String rate;
    private String attachment;
    private String stickreply;
    private String recommends;
    private int heats;
    private String favtimes;
    private String sharetimes;
    private String maxposition;
    private String comments;
    private String forumName;
    private String summary;
    /**
     * Chooses how extra is read: 2 and 8 read a string array into imageFlow, 3 reads an activity
     * object, 4 reads an amount, and any other value leaves extra unread.
     */
    private int type;

    /**
     * vip　类型
     */
    private int vipLevel;

    /**
     * 等级
     */
    private int uvipLevel;

    /**
     * 头衔
     */
    private String authorgroup;
    private String color;

    /**
     * Read from image_count and kept apart from imageFlow, so it need not equal imageFlow.size().
     */
    private int imageCount;

    private int top;

    private String authorAvatarUrl;

    /**
     * Initialised to an empty list, so getImageFlow returns null only if setImageFlow is given
     * null; the constructor adds entries only for types 2 and 8.
     */
    private List<String> imageFlow = new ArrayList<String>();
    /**
     * Null unless type is 3 and extra is a JSON object.
     */
    private ActivityExtraInfo activityExtraInfo;
    /**
     * Stays 0 unless type is 4 and extra is an object holding amount.
     */
    private int amount;

    /**
     * Stays empty for posts built with the no-argument constructor or from null JSON, because the
     * constructor sets it only at its end.
     */
    private String mJson = "";

    public BbsPostInfo(JSONObject json) {
        // A null object returns at once with all fields at their defaults, except imageFlow, which
        // is an empty list, and mJson, which is an empty string.
        if (json == null) {
            return;
        }
        this.tid = json.optString("tid");
        this.fid = json.optString("fid");
        this.author = json.optString("author");
        this.authorid = json.optString("authorid");
        this.subject = json.optString("subject");
        // optLong gives 0 for a missing key, so getDateline and getLastpost then return 0.
        this.dateline = json.optLong("dateline");
        this.lastpost = json.optLong("lastpost");
        this.lastposter = json.optString("lastposter");
        this.views = json.optString("views");
        this.replies = json.optString("replies");
        this.displayorder = json.optInt("displayorder");
        this.highlight = json.optString("highlight");
        this.digest = json.optInt("digest");
        this.rate = json.optString("rate");
        this.attachment = json.optString("attachment");
        this.stickreply = json.optString("stickreply");
        this.recommends = json.optString("recommends");
        this.heats = json.optInt("heats");
        this.favtimes = json.optString("favtimes");
        this.sharetimes = json.optString("sharetimes");
        this.maxposition = json.optString("maxposition");
        this.comments = json.optString("comments");
        this.forumName = json.optString("forum_name");
        this.summary = json.optString("summary");
        this.type = json.optInt("type");
        // vipLevel comes from uviptype and uvipLevel from uviplevel, so the two similar field
        // names map to different keys.
        this.vipLevel = json.optInt("uviptype");
        this.uvipLevel = json.optInt("uviplevel");
        this.authorgroup = json.optString("authorgroup");
        this.color = json.optString("color");
        this.imageCount = json.optInt("image_count");
        this.top = json.optInt("top");

        // "extra" holds type-specific data: an image list, activity details or an amount
        switch (type) {
            case 2:
            case 8:
                // If extra is an object rather than an array, optJSONArray gives null and
                // imageFlow stays empty. Each element is read with optString, which turns
                // non-string values into text.
                JSONArray videoArray = json.optJSONArray("extra");
                if (videoArray != null && videoArray.length() != 0) {
                    for (int i = 0; i < videoArray.length(); i++) {
                        imageFlow.add(videoArray.optString(i));
                    }
                }
                break;
            case 3:
                // Only these five keys are copied from the activity object; missing ones become 0
                // or empty strings.
                JSONObject activityObj = json.optJSONObject("extra");
                if (activityObj != null) {
                    activityExtraInfo = new ActivityExtraInfo();
                    activityExtraInfo.status = activityObj.optInt("status");
                    activityExtraInfo.cover = activityObj.optString("cover");
                    activityExtraInfo.time = activityObj.optString("time");
                    activityExtraInfo.address = activityObj.optString("address");
                    activityExtraInfo.users = activityObj.optString("users");
                }
                break;
            case 4:
                JSONObject redpacObj = json.optJSONObject("extra");
                if (redpacObj != null) {
                    // A missing amount key gives 0, the same value as when extra is absent.
                    amount = redpacObj.optInt("amount");
                }
                break;

        }

        JSONArray avatarAry = json.optJSONArray("avatar");
        // With an array of at least two entries, index 1 is used, so ["a","b"] yields "b". A
        // shorter array, a missing key or a plain string goes to the else branch, where optString
        // turns a one-element array into its JSON text.
        if (avatarAry != null && avatarAry.length() >= 2) {
            try{
                authorAvatarUrl = avatarAry.getString(1);
            }catch (JSONException e){
                // If reading index 1 fails, the error is logged and authorAvatarUrl stays null.
                LogUtil.e(TAG,"error stack trace: " + e);
            }
        }else {
            authorAvatarUrl = json.optString("avatar");
        }

        // Stored last, as the full text of the input object, including keys this class does not
        // read.
        mJson = json.toString();
    }

    /**
     * Leaves every field at its default apart from the field initialisers, so imageFlow is an
     * empty list and mJson is an empty string.
     */
    public BbsPostInfo() {

    }

    public String getJson() {
        return mJson;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAuthorid() {
        return authorid;
    }

    public void setAuthorid(String authorid) {
        this.authorid = authorid;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * Multiplies the stored value by 1000 on every call, so calling it twice does not compound the
     * factor.
     */
    public long getDateline() {
        return dateline * 1000;
    }

    public void setDateline(long dateline) {
        this.dateline = dateline;
    }

    /**
     * Scaled by 1000 the same way as getDateline, while setLastpost stores the value unscaled.
     */
    public long getLastpost() {
        return lastpost * 1000;
    }

    public void setLastpost(long lastpost) {
        this.lastpost = lastpost;
    }

    public String getLastposter() {
        return lastposter;
    }

    public void setLastposter(String lastposter) {
        this.lastposter = lastposter;
    }

    public String getViews() {
        return views;
    }

    public void setViews(String views) {
        this.views = views;
    }

    public String getReplies() {
        return replies;
    }

    public void setReplies(String replies) {
        this.replies = replies;
    }

    public int getDisplayorder() {
        return displayorder;
    }

    public void setDisplayorder(int displayorder) {
        this.displayorder = displayorder;
    }

    public String getHighlight() {
        return highlight;
    }

    public void setHighlight(String highlight) {
        this.highlight = highlight;
    }

    public int getDigest() {
        return digest;
    }

    public void setDigest(int digest) {
        this.digest = digest;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public String getStickreply() {
        return stickreply;
    }

    public void setStickreply(String stickreply) {
        this.stickreply = stickreply;
    }

    public String getRecommends() {
        return recommends;
    }

    public void setRecommends(String recommends) {
        this.recommends = recommends;
    }

    public int getHeats() {
        return heats;
    }

    public void setHeats(int heats) {
        this.heats = heats;
    }

    public String getFavtimes() {
        return favtimes;
    }

    public void setFavtimes(String favtimes) {
        this.favtimes = favtimes;
    }

    public String getSharetimes() {
        return sharetimes;
    }

    public void setSharetimes(String sharetimes) {
        this.sharetimes = sharetimes;
    }

    public String getMaxposition() {
        return maxposition;
    }

    public void setMaxposition(String maxposition) {
        this.maxposition = maxposition;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getForumName() {
        return forumName;
    }

    public void setForumName(String forumName) {
        this.forumName = forumName;
    }

    public String getAuthorAvatarUrl() {
        return authorAvatarUrl;
    }

    public void setAuthorAvatarUrl(String authorAvatarUrl) {
        this.authorAvatarUrl = authorAvatarUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Returns the stored list itself, so changes to the result show up in this post.
     */
    public List<String> getImageFlow() {
        return imageFlow;
    }

    public void setImageFlow(List<String> imageFlow) {
        this.imageFlow = imageFlow;
    }

    public ActivityExtraInfo getActivityExtraInfo() {
        return activityExtraInfo;
    }

    public void setActivityExtraInfo(
            ActivityExtraInfo activityExtraInfo) {
        this.activityExtraInfo = activityExtraInfo;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public int getUvipLevel() {
        return uvipLevel;
    }

    public void setUvipLevel(int uvipLevel) {
        this.uvipLevel = uvipLevel;
    }

    public String getAuthorgroup() {
        return authorgroup;
    }

    public void setAuthorgroup(String authorgroup) {
        this.authorgroup = authorgroup;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getImageCount() {
        return imageCount;
    }

    public void setImageCount(int imageCount) {
        this.imageCount = imageCount;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    @Override
    public String toString() {
        // Prints the raw stored values, so dateline and lastpost appear without the 1000 factor
        // their getters apply, and the whole mJson text is included.
        return "BbsPostInfo{" +
                "activityExtraInfo=" + activityExtraInfo +
                ", tid='" + tid + '\'' +
                ", fid='" + fid + '\'' +
                ", author='" + author + '\'' +
                ", authorid='" + authorid + '\'' +
                ", subject='" + subject + '\'' +
                ", dateline=" + dateline +
                ", lastpost='" + lastpost + '\'' +
                ", lastposter='" + lastposter + '\'' +
                ", views='" + views + '\'' +
                ", replies='" + replies + '\'' +
                ", displayorder=" + displayorder +
                ", highlight='" + highlight + '\'' +
                ", digest=" + digest +
                ", rate='" + rate + '\'' +
                ", attachment='" + attachment + '\'' +
                ", stickreply='" + stickreply + '\'' +
                ", recommends='" + recommends + '\'' +
                ", heats=" + heats +
                ", favtimes='" + favtimes + '\'' +
                ", sharetimes='" + sharetimes + '\'' +
                ", maxposition='" + maxposition + '\'' +
                ", comments='" + comments + '\'' +
                ", forumName='" + forumName + '\'' +
                ", authorAvatarUrl='" + authorAvatarUrl + '\'' +
                ", mJson='" + mJson + '\'' +
                ", summary='" + summary + '\'' +
                ", type=" + type +
                ", imageFlow=" + imageFlow +
                ", color='" + color + '\'' +
                ", imageCount=" + imageCount +
                ", top=" + top +
                ", amount=" + amount +
                ", vipLevel=" + vipLevel +
                ", uvipLevel=" + uvipLevel +
                ", authorgroup='" + authorgroup + '\'' +
                '}';
    }

    /**
     * Holder with public fields that only the type 3 branch fills; it does not override toString,
     * so the post's toString shows it in the default Object form.
     */
    public static class ActivityExtraInfo {
        public int status;
        public String cover;
        public String time;
        public String address;
        public String users;
    }

}
