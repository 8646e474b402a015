package com.xiaomi.bbs.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One page of the user's own threads (the v11 user thread list), each with its counts and date.
 */
public class PostListInfo {
    @Expose
    @SerializedName("thread_data")
    public ArrayList<PostInfo> postList = new ArrayList<>();

    public static class PostInfo {
        @Expose
        @SerializedName("subject")
        private String subject;
        @Expose
        @SerializedName("replies")
        private String replies;
        @Expose
        @SerializedName("views")
        private String views;
        /** Seconds since the epoch. */
        @Expose
        @SerializedName("dateline")
        private String dateline;

        public String getSubject() {
            return subject;
        }

        public String getReplies() {
            return replies;
        }

        public String getViews() {
            return views;
        }

        public String getDateline() {
            return dateline;
        }
    }
}
