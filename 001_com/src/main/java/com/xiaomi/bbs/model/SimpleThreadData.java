/*
 * Lightweight thread record copied from a full thread detail. Its equality and hash are keyed on
 * tid alone, and toString serializes the whole object to JSON.
 */
package com.xiaomi.bbs.model;

import android.text.TextUtils;

import com.xiaomi.bbs.activity.forum.model.BbsThreadDetailInfo;
import com.xiaomi.bbs.model.api.ApiManager;

public class SimpleThreadData {
    public String tid;
    public String subject;
    public long time;
    public String authorName;
    public String authorId;
    public String boardName;
    public String sinleImage;
    public String avatar;

    /**
     * Returns null when the detail or its thread id is null, so each record this factory produces
     * has a non-null tid.
     */
    public static SimpleThreadData fromThreadDetail(BbsThreadDetailInfo info) {
        if (info == null || info.getThreadId() == null) {
            return null;
        }
        SimpleThreadData simpleThreadData = new SimpleThreadData();
        simpleThreadData.tid = info.getThreadId();
        simpleThreadData.subject = info.getSubject();
        // Stamps the moment of conversion, not a time taken from the thread detail.
        simpleThreadData.time = System.currentTimeMillis();
        simpleThreadData.authorName = info.getAuthor();
        simpleThreadData.authorId = info.getAuthorid();
        simpleThreadData.boardName = info.getForumName();
        simpleThreadData.avatar = info.getAvatar();
        return simpleThreadData;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof SimpleThreadData) {
            // Equality depends only on tid: two records with the same tid but different subjects
            // or times are equal.
            return tid != null && TextUtils.equals(tid, ((SimpleThreadData)o).tid);
        } else {
            return super.equals(o);
        }
    }

    @Override
    public int hashCode() {
        // A non-empty tid hashes by its string, so records that are equal by tid get the same hash
        // code.
        if (!TextUtils.isEmpty(tid)) {
            return tid.hashCode();
        }
        return super.hashCode();
    }

    @Override
    public String toString() {
        // Builds the text with the shared Gson instance held by ApiManager rather than
        // concatenating fields.
        return ApiManager.gson.toJson(this);
    }
}
