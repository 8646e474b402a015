/*
 * Forum topic draft that adds a forum id, a type id and an origin flag to the subject and message
 * kept by PostDraft. It round-trips through a Parcel and through JSON, and restoreTopicDraft turns
 * a stored HTML message back into styled editor text. Parcel and JSON use their own fixed field
 * order and keys, which the writer and reader must keep in step.
 */
package com.xiaomi.bbs.business.feedback.detail;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.Spanned;

import com.xiaomi.bbs.business.feedback.utils.ComposeEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicDraft extends PostDraft {

    private String mFid;
    private String mTypeId;

    private static final String FID = "fid";
    private static final String TYPE_ID = "type_id";
    private static final String SUBJECT = "subject";
    private static final String MESSAGE = "message";
    private static final String FROM = "from";
    /**
     * 来自保存草稿
     */
    public static final int FROM_SAVE_DRAFT = 1;
    /**
     * 来自发送失败
     */
    public static final int FROM_SEND_FAILED = 2;
    private int mFrom;
    /**
     * Rebuilds drafts through the Parcel constructor.
     */
    public static final Parcelable.Creator<TopicDraft> CREATOR = new Parcelable.Creator<TopicDraft>() {
        @Override
        public TopicDraft createFromParcel(Parcel source) {
            return new TopicDraft(source);
        }

        @Override
        public TopicDraft[] newArray(int size) {
            return new TopicDraft[size];
        }
    };


    /**
     * Reads fid, type id and origin after the PostDraft fields, in the same order writeToParcel
     * writes them.
     */
    protected TopicDraft(Parcel in) {
        super(in);
        mFid = in.readString();
        mTypeId = in.readString();
        mFrom = in.readInt();
    }

    public TopicDraft(@Nullable String subject, @NonNull CharSequence message, String fid) {
        super(subject, message);
        mFid = fid;
    }

    public TopicDraft(@Nullable String subject, @NonNull CharSequence message, @NonNull String fid, @NonNull String typeId) {
        super(subject, message);
        mFid = fid;
        mTypeId = typeId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mFid);
        dest.writeString(mTypeId);
        dest.writeInt(mFrom);
    }

    public String getFid() {
        return mFid;
    }

    public void setFid(String fid) {
        mFid = fid;
    }

    public String getTypeId() {
        return mTypeId;
    }

    public void setTypeId(String typeId) {
        mTypeId = typeId;
    }

    /**
     * getString and getInt throw JSONException when a key is absent.
     */
    public TopicDraft(JSONObject json) throws JSONException {
        mFid = json.getString(FID);
        mTypeId = json.getString(TYPE_ID);
        setSubject(json.getString(SUBJECT));
        setMessage(json.getString(MESSAGE));
        mFrom = json.getInt(FROM);
    }

    /**
     * A null draft packs to "", not to a JSON object.
     */
    public static String packTopicDraft(TopicDraft draft) throws JSONException {
        return draft == null ? "" : draft.toJson().toString();
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(FID, mFid);
        // A null type id is written as "" so the JSON constructor's getString finds the key when
        // reading it back.
        json.put(TYPE_ID, mTypeId == null ? "" : mTypeId);
        json.put(SUBJECT, getSubject());
        json.put(MESSAGE, getMessage());
        json.put(FROM, mFrom);
        return json;
    }

    /**
     * A null string gives a null draft; malformed JSON throws JSONException.
     */
    public static TopicDraft parseTopicDraft(String cursor) throws JSONException {
        if (cursor == null) {
            return null;
        }
        JSONObject object = new JSONObject(cursor);
        return new TopicDraft(object);
    }


    public static TopicDraft restoreTopicDraft(Context ctx, TopicDraft draft) {
        TopicDraft topicDraft = new TopicDraft(draft.getSubject(), draft.getMessage(), draft.getFid(), draft.getTypeId());
        // The stored message is parsed as HTML and loaded into a ComposeEditText, so the new draft
        // holds the editor's styled text instead of raw markup.
        Spanned spanned = Html.fromHtml(draft.getMessage().toString());
        ComposeEditText editText = new ComposeEditText(ctx);
        editText.setSpanned(spanned);
        topicDraft.setMessage(editText.getText());
        // A null type id becomes "", and the origin flag is copied across.
        topicDraft.setTypeId(draft.getTypeId() == null ? "" : draft.getTypeId());
        topicDraft.setFrom(draft.getFrom());
        return topicDraft;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        TopicDraft that = (TopicDraft) o;
        // The type id is compared only when this draft has one, so a draft with a null type id can
        // equal a draft that has a type id.
        return mFid.equals(that.mFid) && (this.mTypeId == null ? true : mTypeId.equals(that.mTypeId)) && getSubject().equals(that.getSubject()) && getMessage().equals(that.getMessage());
    }

    @Override
    public int hashCode() {
        // Only fid and subject are hashed; both are part of equals, so equal drafts get equal
        // hashes.
        int result = mFid.hashCode();
        result = 31 * result + getSubject().hashCode();
        return result;
    }


    public int getFrom() {
        return mFrom;
    }

    public void setFrom(int from) {
        mFrom = from;
    }
}
