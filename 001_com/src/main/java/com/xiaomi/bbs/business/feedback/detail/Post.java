/*
 * Holds one forum post or reply, filled either from a server JSON object or from a cached database
 * row, and turned back into a row by toContentValues. The message body is kept as a list of
 * Segment objects, which are packed into a JSON array string for the cache and parsed back by
 * Segment.parseSegment. The nested comment block is stored in the cache as Gson JSON text. Several
 * flags arrive as strings or ints, and the is* and can* methods turn them into booleans.
 */
package com.xiaomi.bbs.business.feedback.detail;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.xiaomi.bbs.qanda.util.FormatUtil;
import com.xiaomi.bbs.base.asynctask.NoProguard;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Post implements NoProguard {
    public static final int DEFAULT_LIMIT = 10;

    /**
     * Each name is both the JSON key read from the server and the cache column used by the cursor
     * constructor and toContentValues, so renaming one changes both formats.
     */
    public static final String TID = "tid";
    public static final String PID = "pid";
    public static final String AUTHOR = "author";
    public static final String AUTHOR_ID = "authorid";
    public static final String SUBJECT = "subject";
    public static final String DATELINE = "dateline";
    public static final String MESSAGE = "message";
    public static final String ID = "_id";
    public static final String POSITION = "position";
    public static final String STICKY = "sticky";
    public static final String GROUP_ID = "groupid";
    public static final String GROUP_TITLE = "grouptitle";
    public static final String FROM_CLIENT = "fromClient";
    public static final String CAN_DELETE = "canDelete";
    public static final String HOT = "hot";
    public static final String FIRST = "first";
    public static final String TYPE = "type";
    public static final String REASON = "reason";
    public static final String CAN_REWARD = "canReward";
    public static final String BEST_ANSWER = "bestanswer";
    public static final String LIKES = "likes";
    public static final String IS_LIKED = "isliked";
    public static final String COMMENT = "comment";
    public static final String LEVEL = "level";

    /**
     * Every constructor here sets ITEM_TYPE_NORMAL, and the other values are not assigned in this
     * class.
     */
    public static final int ITEM_TYPE_NORMAL = 0;
    public static final int ITEM_TYPE_HOT_TITLE = 1;
    public static final int ITEM_TYPE_ALL_TITLE = 2;
    public static final int ITEM_TYPE_NO_COMMEND = 3;
    public static final long FIRST_POSITION = 1;
    public static final long INVALID_POSITON = -1;

    /**
     * Both isLiked and isBestAnswer compare against this value, so "1" marks a set flag for either
     * field.
     */
    public static final String IS_LIKE = "1";
    public static final String IS_NOT_LIKE = "0";
    public static final int MESSAGE_MIN_LENGTH = 15;

    public int itemType;
    public boolean hasBottomLine;
    /**
     * Set to -1 for posts parsed from JSON. For cached posts it is the row's _id, which
     * toContentValues does not write back.
     */
    public long id;
    public String tid;
    public String pid;
    public String author;
    public String authorid;
    public String subject;
    /**
     * Already multiplied by 1000 from the server value. The cache stores this scaled number, so
     * the cursor constructor reads it as it is.
     */
    public long dateline;

    public List<Segment> msgSegments;
    public long position;
    public boolean sticky;
    public String groupid;
    public String grouptitle;
    public String fromClient;

    /**
     * "1" or "2" makes canBeDeleted true, but only "1" makes isDeleteByAuthor true.
     */
    public String canDelete;
    public int hot;
    public String first;
    public String canReward;
    /**
     * Private, so it is read only through isBestAnswer and changed only through setBestAnswer.
     */
    private String bestanswer;
    public int likes;
    public String isliked;
    public SubComment comment;
    public int level;

    public Post() {
        itemType = ITEM_TYPE_NORMAL;
        hasBottomLine = true;
    }

    // Builds a post from a cached database row.
    public Post(Cursor cursor) {
        itemType = ITEM_TYPE_NORMAL;
        hasBottomLine = true;
        // Segment.parseSegment throws JSONException when the stored message is not a JSON array.
        // Any fields after that point keep their default values.
        try {
            id = cursor.getLong(cursor.getColumnIndex(ID));
            pid = cursor.getString(cursor.getColumnIndex(PID));
            tid = cursor.getString(cursor.getColumnIndex(TID));
            author = cursor.getString(cursor.getColumnIndex(AUTHOR));
            authorid = cursor.getString(cursor.getColumnIndex(AUTHOR_ID));
            subject = cursor.getString(cursor.getColumnIndex(SUBJECT));
            dateline = cursor.getLong(cursor.getColumnIndex(DATELINE));
            msgSegments = Segment.parseSegment(cursor.getString(cursor.getColumnIndex(MESSAGE)));
            position = cursor.getLong(cursor.getColumnIndex(POSITION));
            // Only exactly 1 counts as sticky, which matches the 1 or 0 that toContentValues
            // writes.
            sticky = cursor.getInt(cursor.getColumnIndex(STICKY)) != 1 ? false : true;
            groupid = cursor.getString(cursor.getColumnIndex(GROUP_ID));
            grouptitle = cursor.getString(cursor.getColumnIndex(GROUP_TITLE));
            fromClient = cursor.getString(cursor.getColumnIndex(FROM_CLIENT));
            canDelete = cursor.getString(cursor.getColumnIndex(CAN_DELETE));
            hot = cursor.getInt(cursor.getColumnIndex(HOT));
            canReward = cursor.getString(cursor.getColumnIndex(CAN_REWARD));
            bestanswer = cursor.getString(cursor.getColumnIndex(BEST_ANSWER));
            likes = cursor.getInt(cursor.getColumnIndex(LIKES));
            isliked = cursor.getString(cursor.getColumnIndex(IS_LIKED));
            // Parses the text written by toContentValues. A stored "null" gives a null comment.
            comment = new Gson().fromJson(cursor.getString(cursor.getColumnIndex(COMMENT)), SubComment.class);
            level = cursor.getInt(cursor.getColumnIndex(LEVEL));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * May throw JSONException from parseSegment when the message is not a JSON array, and
     * JsonSyntaxException when the comment text is not valid JSON for SubComment.
     */
    public Post(JSONObject jsonObject) throws JSONException, JsonSyntaxException {
        itemType = ITEM_TYPE_NORMAL;
        hasBottomLine = true;
        id = -1;

        pid = jsonObject.optString(PID);
        tid = jsonObject.optString(TID);
        first = jsonObject.optString(FIRST);
        author = jsonObject.optString(AUTHOR);
        authorid = jsonObject.optString(AUTHOR_ID);
        subject = jsonObject.optString(SUBJECT);
        // The server value is scaled by 1000, for example "1500000000" becomes 1500000000000.
        dateline = FormatUtil.parseLong(jsonObject.optString(DATELINE)) * 1000;

        msgSegments = Segment.parseSegment(jsonObject.optString(MESSAGE));
        position = FormatUtil.parseLong(jsonObject.optString(POSITION));
        // Any positive value is sticky here, for example "2", whereas the cursor path accepts only
        // 1.
        sticky = FormatUtil.parseLong(jsonObject.optString(STICKY)) > 0 ? true : false;
        groupid = jsonObject.optString(GROUP_ID);
        grouptitle = jsonObject.optString(GROUP_TITLE);
        fromClient = jsonObject.optString(FROM_CLIENT);

        canDelete = jsonObject.optString(CAN_DELETE);
        hot = jsonObject.optInt(HOT);
        canReward = jsonObject.optString(CAN_REWARD);
        bestanswer = jsonObject.optString(BEST_ANSWER);
        likes = jsonObject.optInt(LIKES);
        isliked = jsonObject.optString(IS_LIKED);
        comment = new Gson().fromJson(jsonObject.optString(COMMENT), SubComment.class);
        level = jsonObject.optInt(LEVEL);
    }

    /**
     * Unlike the other JSON constructor, this one does not read hot, canReward, bestanswer or
     * comment, so they keep their defaults (0 or null).
     */
    public Post(JSONObject item, boolean valid) throws JSONException {
        itemType = ITEM_TYPE_NORMAL;
        hasBottomLine = true;
        id = -1;

        pid = item.optString(PID);
        tid = item.optString(TID);
        first = item.optString(FIRST);
        author = item.optString(AUTHOR);
        authorid = item.optString(AUTHOR_ID);
        subject = item.optString(SUBJECT);
        dateline = FormatUtil.parseLong(item.optString(DATELINE)) * 1000;

        msgSegments = Segment.parseSegment(item.optString(MESSAGE));
        position = FormatUtil.parseLong(item.optString(POSITION));
        sticky = FormatUtil.parseLong(item.optString(STICKY)) > 0 ? true : false;
        // getInt throws JSONException when likes is missing or not numeric, so that field is
        // required here.
        likes = item.getInt(LIKES);
        isliked = item.optString(IS_LIKED);
        canDelete = item.optString(CAN_DELETE);
        groupid = item.optString(GROUP_ID);
        grouptitle = item.optString(GROUP_TITLE);
        fromClient = item.optString(FROM_CLIENT);
        level = item.optInt(LEVEL);
    }

    /**
     * Builds the {@link ContentValues} of this {@link Post} for the local cache.
     *
     * @return the values, or null if the message could not be packed
     */
    public ContentValues toContentValues() {
        ContentValues values = null;
        try {
            values = new ContentValues();
            values.put(PID, pid);
            values.put(TID, tid);
            values.put(AUTHOR, author);
            values.put(AUTHOR_ID, authorid);
            values.put(SUBJECT, subject);
            values.put(DATELINE, dateline);
            // packSegment can throw JSONException, and then the catch below returns null instead
            // of a partial row.
            values.put(MESSAGE, Segment.packSegment(msgSegments));
            values.put(POSITION, position);
            values.put(STICKY, sticky ? 1 : 0);
            values.put(GROUP_ID, groupid);
            values.put(GROUP_TITLE, grouptitle);
            values.put(FROM_CLIENT, fromClient);
            values.put(CAN_DELETE, canDelete);
            values.put(HOT, hot);
            values.put(CAN_REWARD, canReward);
            values.put(BEST_ANSWER, bestanswer);
            values.put(LIKES, likes);
            values.put(IS_LIKED, isliked);
            // Gson writes a null comment as the text "null", which the cursor constructor turns
            // back into null.
            values.put(COMMENT, new Gson().toJson(comment));
            values.put(LEVEL, level);
        } catch (JSONException e) {
            e.printStackTrace();
            values = null;
        }
        return values;
    }

    public boolean isBestAnswer() {
        return IS_LIKE.equals(bestanswer);
    }

    public boolean isLiked() {
        return IS_LIKE.equals(isliked);
    }

    /**
     * Only exactly 1 counts as hot.
     */
    public boolean isHot() {
        return 1 == hot;
    }

    public boolean isCanReward() {
        return "1".equals(canReward);
    }

    public void setBestAnswer(String answer) {
        this.bestanswer = answer;
    }

    /**
     * first is neither written to nor read from the cache, so posts built from a cursor have a
     * null first and return false.
     */
    public boolean isFirst() {
        return "1".equals(first);
    }

    public boolean isSticky() {
        return sticky;
    }

    /**
     * Both "1" and "2" allow deletion, and isDeleteByAuthor tells the two apart.
     */
    public boolean canBeDeleted() {
        return "1".equals(canDelete) || "2".equals(canDelete);
    }

    public boolean isDeleteByAuthor() {
        return "1".equals(canDelete);
    }

    public String getPid() {
        return pid;
    }

    public String getTid() {
        return tid;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares identity, as Object does, so two posts with the same pid are still unequal.
        return super.equals(obj);
    }

    /**
     * Gson fills these fields by matching JSON names, for example {"count":2,"list":[...]}.
     */
    public static class SubComment {
        public int count;
        public ArrayList<SubCommentItem> list;
    }

    /**
     * Every field is a String, including dateline, which unlike Post.dateline is not scaled.
     */
    public static class SubCommentItem {
        public String id;
        public String author;
        public String authorid;
        public String dateline;
        public String message;
        public String replyUsername;
        public String replyUid;
    }
}
