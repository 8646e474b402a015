/*
 * Represents one thread entry in a list and converts it between three forms: a database row, a
 * short JSON string, and a local placeholder built from a draft that is being posted. Nested
 * objects (user, forum, first post, stamp, draft) each go in their own column as JSON text, packed
 * and parsed by their own classes. The JSON form carries only id and stamp, so turning an entry
 * into JSON and back does not restore the row fields. A placeholder from a draft gets a temporary
 * id and the sending status, and fid and the draft are copied onto it.
 */
package com.xiaomi.bbs.business.feedback.detail;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.xiaomi.bbs.business.feedback.utils.BbsAccountManager;
import com.xiaomi.bbs.business.feedback.utils.Build;
import com.xiaomi.bbs.base.asynctask.NoProguard;
import com.xiaomi.bbs.business.feedback.utils.UriImageSpan;
import com.xiaomi.bbs.model.BbsApiManager;
import com.xiaomi.bbs.model.BbsUserInfo;
import com.xiaomi.bbs.qanda.Group;
import com.xiaomi.bbs.qanda.UserInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ForumRecommendInfo implements NoProguard {
    /**
     * These names are used both as database column names and as JSON keys. The Cursor constructor
     * and toContentValues look up the same names, so a rename must be made in both.
     */
    public static String ID = "id";
    public static String TITLE = "title";
    public static String REPLY = "reply";
    public static String VIEWS = "views";
    public static String REPLIES = "replies";
    public static String LIKES = "likes";
    public static String VOTERS = "voters";
    public static String LAST_POST = "lastpost";
    public static String URL = "url";
    public static String DATELINE = "dateline";
    public static String ATTACHMENT = "attachment";
    public static String DISPLAY_ORDER = "displayOrder";
    public static String FROM_CLIENT = "fromClient";
    public static String USER = "user";
    public static String FORUM = "forum";
    public static String FIRST_POST = "firstPost";
    public static String STAMP = "stamp";
    public static String AD_TYPE = "adType";
    public static String FID = "fid";
    public static String STATUS = "status";
    public static String TOPIC_DRAFT = "topic_draft";

    /**
     * 正在发送
     */
    public static final float TOPIC_STATUS_SENDING = -1;
    /**
     * 发送失败
     */
    public static final float TOPIC_STATUS_FAILED = -2;
    /**
     * 发送成功
     */
    public static final float TOPIC_STATUS_SUCCESS = -3;

    private String id;
    private String title;
    private String reply;
    private String views;
    private String replies;
    private String likes;
    private String voters;
    /**
     * Entries built from a draft store seconds here, the current milliseconds divided by 1000.
     */
    private long lastpost;
    private String url;
    private long dateline;
    private String attachment;
    private String displayOrder;
    private String fromClient;
    private UserInfo user;
    private Forum forum;
    private FirstPost firstPost;
    private Stamp stamp;
    private String adType;
    private String fid;
    /**
     * This is a float so it can hold the negative TOPIC_STATUS markers; it is read and written
     * through getFloat and a float put.
     */
    private float status;
    /**
     * Set for entries built from a draft. When it is null, toContentValues stores a null column
     * instead of calling the packer.
     */
    private TopicDraft mTopicDraft;

    public ForumRecommendInfo() {

    }

    /**
     * The cursor must be positioned on a row that has every column named above, because each value
     * is looked up by column name.
     */
    public ForumRecommendInfo(Cursor cursor) {
        this.id = cursor.getString(cursor.getColumnIndex(ID));
        this.title = cursor.getString(cursor.getColumnIndex(TITLE));
        this.reply = cursor.getString(cursor.getColumnIndex(REPLY));
        this.views = cursor.getString(cursor.getColumnIndex(VIEWS));
        this.replies = cursor.getString(cursor.getColumnIndex(REPLIES));
        this.likes = cursor.getString(cursor.getColumnIndex(LIKES));
        this.voters = cursor.getString(cursor.getColumnIndex(VOTERS));
        this.lastpost = cursor.getLong(cursor.getColumnIndex(LAST_POST));
        this.url = cursor.getString(cursor.getColumnIndex(URL));
        this.dateline = cursor.getLong(cursor.getColumnIndex(DATELINE));
        this.attachment = cursor.getString(cursor.getColumnIndex(ATTACHMENT));
        this.displayOrder = cursor.getString(cursor.getColumnIndex(DISPLAY_ORDER));
        this.fromClient = cursor.getString(cursor.getColumnIndex(FROM_CLIENT));
        // One try block covers all five nested parses. If one throws, the parses after it are
        // skipped and those fields stay null, but the plain columns read after the block are still
        // filled.
        try {
            this.user = UserInfo.parseUserInfo(cursor.getString(cursor.getColumnIndex(USER)));
            this.forum = Forum.parseForum(cursor.getString(cursor.getColumnIndex(FORUM)));
            this.firstPost = FirstPost.parseFirstPost(cursor.getString(cursor.getColumnIndex(FIRST_POST)));
            this.stamp = Stamp.parseStamp(cursor.getString(cursor.getColumnIndex(STAMP)));
            this.mTopicDraft = TopicDraft.parseTopicDraft(cursor.getString(cursor.getColumnIndex(TOPIC_DRAFT)));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // These are read after the try block, so they are set even when a nested JSON column fails
        // to parse.
        this.adType = cursor.getString(cursor.getColumnIndex(AD_TYPE));
        this.fid = cursor.getString(cursor.getColumnIndex(FID));
        this.status = cursor.getFloat(cursor.getColumnIndex(STATUS));
    }

    /**
     * Only the id and the stamp are read from the JSON; every other field stays null.
     */
    public ForumRecommendInfo(JSONObject json) throws JSONException {
        // optString with a null fallback turns a missing id into null rather than an empty string.
        this.id = json.optString(ID, null);
        try {
            // getString throws when the key is absent; catching it here leaves stamp null and
            // still builds the object.
            this.stamp = Stamp.parseStamp(json.getString(STAMP));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a placeholder for a post that is still being sent, so it can be shown before the
     * server replies. The current account's user info must be available, because its fields are
     * read directly.
     */
    public static ForumRecommendInfo parseForumRecommendInfo(Context context, TopicDraft draft) {
        ForumRecommendInfo note = new ForumRecommendInfo();
        // This temporary id is "t-" followed by the current time in milliseconds, so it stays
        // separate from any ids that come back from the server.
        note.setId("t-" + System.currentTimeMillis());
        note.setTitle(draft.getSubject());
        note.setReply("");
        note.setViews("0");
        note.setReplies("0");
        note.setLikes("0");
        note.setVoters(null);
        note.setLastpost(System.currentTimeMillis() / 1000);
        note.setFromClient(Build.MODEL);
        BbsAccountManager.getInstance();
        // The group is built from the numeric group id turned into a string, and the avatar, id
        // and name are copied into a new UserInfo.
        BbsUserInfo bbsUserInfo = BbsApiManager.getMyBbsUserInfo();
        Group group = new Group(String.valueOf(bbsUserInfo.groupId));
        note.setUser(new UserInfo(bbsUserInfo.avatar, group, bbsUserInfo.miId, bbsUserInfo.username));

        List<Object> spans = draft.getSpans();
        // The array has one slot per span, and slot i matches span i. Spans that are not images
        // leave null slots: spans [text, image, text] give [null, uri, null].
        String[] imageUrls = new String[spans.size()];
        for (int i = 0; i < spans.size(); i++) {
            Object obj = spans.get(i);
            if (obj instanceof UriImageSpan) {
                imageUrls[i] = ((UriImageSpan) obj).getUri().toString();
            }
        }
        FirstPost fPost = new FirstPost();
        fPost.setImgUrls(imageUrls);
        note.setFirstPost(fPost);
        note.setFid(draft.getFid());
        // The placeholder starts as sending. The negative status values are the markers for a post
        // that is still sending, has failed, or has succeeded.
        note.setStatus(TOPIC_STATUS_SENDING);
        note.setTopicDraft(draft);

        return note;
    }

    /**
     * Builds the object through the JSON constructor, so only id and stamp are filled in.
     */
    public static ForumRecommendInfo parseForumRecommendInfo(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        return new ForumRecommendInfo(jsonObject);
    }

    /**
     * The counterpart of parseForumRecommendInfo(String); it writes only the id and the packed
     * stamp.
     */
    public static String packForumRecommendInfo(ForumRecommendInfo info) throws JSONException {
        JSONObject jsonObject = info.toJson();
        return jsonObject.toString();
    }

    /**
     * A failure while packing the stamp is caught, so the returned object still carries the id.
     */
    private JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(ID, id);
        try {
            json.put(STAMP, Stamp.packStamp(stamp));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Writes the same columns that the Cursor constructor reads, so a row written here can be read
     * back by that constructor.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(ID, id);
        values.put(TITLE, title);
        values.put(REPLY, reply);
        values.put(REPLIES, replies);
        values.put(LIKES, likes);
        values.put(VIEWS, views);
        values.put(VOTERS, voters);
        values.put(LAST_POST, lastpost);
        values.put(URL, url);
        values.put(DATELINE, dateline);
        values.put(ATTACHMENT, attachment);
        values.put(DISPLAY_ORDER, displayOrder);
        values.put(FROM_CLIENT, fromClient);
        // As in the Cursor constructor, one try block covers the nested packs. A failure skips the
        // columns after it inside the block, but not adType, fid and status, which are put after
        // the block.
        try {
            values.put(USER, UserInfo.packUser(user));
            values.put(FORUM, Forum.packForum(forum));
            values.put(FIRST_POST, FirstPost.packFirstPost(firstPost));
            values.put(STAMP, Stamp.packStamp(stamp));
            // A missing draft is stored as a null column rather than being passed to the packer.
            values.put(TOPIC_DRAFT, mTopicDraft == null ? null : TopicDraft.packTopicDraft(mTopicDraft));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        values.put(AD_TYPE, adType);
        values.put(FID, fid);
        values.put(STATUS, status);

        return values;
    }

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public long getDateline() {
        return dateline;
    }

    public void setDateline(long dateline) {
        this.dateline = dateline;
    }

    public String getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(String displayOrder) {
        this.displayOrder = displayOrder;
    }

    public FirstPost getFirstPost() {
        return firstPost;
    }

    public void setFirstPost(FirstPost firstPost) {
        this.firstPost = firstPost;
    }

    public Forum getForum() {
        return forum;
    }

    public void setForum(Forum forum) {
        this.forum = forum;
    }

    public String getFromClient() {
        return fromClient;
    }

    public void setFromClient(String fromClient) {
        this.fromClient = fromClient;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getLastpost() {
        return lastpost;
    }

    public void setLastpost(long lastpost) {
        this.lastpost = lastpost;
    }

    public String getReplies() {
        return replies;
    }

    public void setReplies(String replies) {
        this.replies = replies;
    }

    public String getReply() {
        return reply;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }

    public Stamp getStamp() {
        return stamp;
    }

    public void setStamp(Stamp stamp) {
        this.stamp = stamp;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public UserInfo getUser() {
        return user;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }

    public String getViews() {
        return views;
    }

    public void setViews(String views) {
        this.views = views;
    }

    public String getVoters() {
        return voters;
    }

    public void setVoters(String voters) {
        this.voters = voters;
    }

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public float getStatus() {
        return status;
    }

    public void setStatus(float status) {
        this.status = status;
    }

    public String getLikes() {
        return likes;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality and the hash depend only on id, so entries with the same id count as one in
        // sets and maps even when their other fields differ. id must be non-null before either
        // method is called.
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        ForumRecommendInfo that = (ForumRecommendInfo) obj;
        return id.equals(that.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    public TopicDraft getTopicDraft() {
        return mTopicDraft;
    }

    public void setTopicDraft(TopicDraft topicDraft) {
        this.mTopicDraft = topicDraft;
    }
}
