/*
 * Gson model for a page of threads, each holding the replies listed under it. The JSON keys
 * "thread_data" and "reply_list" map onto the two lists through @SerializedName. Every other field
 * takes its JSON key from its own name, so renaming a field such as forum_name or page_count
 * breaks the mapping. The classes only hold data, with getters, setters and toString and no other
 * logic.
 */
package com.xiaomi.bbs.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReplyThreadDataInfo {
    /**
     * Stays null when the JSON has no "thread_data" key, so callers must handle null as well as an
     * empty list.
     */
    @SerializedName("thread_data")
    public List<ThreadData> threadDataList = null;
    /**
     * page and page_count are read from keys of the same names and used exactly as the server
     * sends them.
     */
    public int page;
    public int page_count;

    @Override
    public String toString() {
        return "ReplyThreadDataInfo{" +
                "threadData=" + threadDataList +
                ", page=" + page +
                ", page_count=" + page_count +
                '}';
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }


    /**
     * All fields are Strings, including counts such as views and replies and ids such as tid and
     * fid. Gson's String adapter also accepts JSON numbers, so numeric values arrive as text and
     * the caller must parse them.
     */
    public static class ThreadData {
        private String subject;
        private String authorid;
        private String views;
        private String replies;
        private String digest;
        private String dateline;
        private String onlyauthvisibily;
        private String fid;
        private String forum_name;
        private String avatar;
        private String tid;
        @SerializedName("reply_list")
        private List<RelayInfo> replyInfos;

        public List<RelayInfo> getReplyInfos() {
            return replyInfos;
        }

        public void setReplyInfos(List<RelayInfo> replyInfos) {
            this.replyInfos = replyInfos;
        }

        @Override
        public String toString() {
            return "ThreadData{" +
                    "subject='" + subject + '\'' +
                    ", authorid='" + authorid + '\'' +
                    ", views='" + views + '\'' +
                    ", replies='" + replies + '\'' +
                    ", digest='" + digest + '\'' +
                    ", dateline='" + dateline + '\'' +
                    ", onlyauthvisibily='" + onlyauthvisibily + '\'' +
                    ", fid='" + fid + '\'' +
                    ", forum_name='" + forum_name + '\'' +
                    ", avatar='" + avatar + '\'' +
                    ", tid='" + tid + '\'' +
                    ", replyInfos=" + replyInfos +
                    '}';
        }

        /*
        ------> set/get
        */


        public String getTid() {
            return tid;
        }

        public void setTid(String tid) {
            this.tid = tid;
        }

        public String getSubject() {
            return subject;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public String getAuthorid() {
            return authorid;
        }

        public void setAuthorid(String authorid) {
            this.authorid = authorid;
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

        public String getDigest() {
            return digest;
        }

        public void setDigest(String digest) {
            this.digest = digest;
        }

        public String getDateline() {
            return dateline;
        }

        public void setDateline(String dateline) {
            this.dateline = dateline;
        }

        public String getOnlyauthvisibily() {
            return onlyauthvisibily;
        }

        public void setOnlyauthvisibily(String onlyauthvisibily) {
            this.onlyauthvisibily = onlyauthvisibily;
        }

        public String getFid() {
            return fid;
        }

        public void setFid(String fid) {
            this.fid = fid;
        }

        public String getForum_name() {
            return forum_name;
        }

        public void setForum_name(String forum_name) {
            this.forum_name = forum_name;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        /**
         * One reply row. Every field, including post_id and position, is kept as a String and is
         * matched to the JSON key with exactly the same underscore name.
         */
        public class RelayInfo {
            private String post_id;
            private String message;
            private String dateline;
            private String position;
            private String channel_id;
            private String tid;

            @Override
            public String toString() {
                return "RelayInfo{" +
                        "post_id='" + post_id + '\'' +
                        ", message='" + message + '\'' +
                        ", dateline='" + dateline + '\'' +
                        ", position='" + position + '\'' +
                        ", channel_id='" + channel_id + '\'' +
                        ", tid='" + tid + '\'' +
                        '}';
            }

            public String getPost_id() {
                return post_id;
            }

            public void setPost_id(String post_id) {
                this.post_id = post_id;
            }

            public String getMessage() {
                return message;
            }

            public void setMessage(String message) {
                this.message = message;
            }

            public String getDateline() {
                return dateline;
            }

            public void setDateline(String dateline) {
                this.dateline = dateline;
            }

            public String getPosition() {
                return position;
            }

            public void setPosition(String position) {
                this.position = position;
            }

            public String getChannel_id() {
                return channel_id;
            }

            public void setChannel_id(String channel_id) {
                this.channel_id = channel_id;
            }

            public String getTid() {
                return tid;
            }

            public void setTid(String tid) {
                this.tid = tid;
            }
        }
    }
}
