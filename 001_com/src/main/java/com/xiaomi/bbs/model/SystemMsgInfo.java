/*
 * Gson-mapped model of a paged list of system messages. SystemMsgInfo holds page counters and a
 * list of SystemMessage. Each SystemMessage may embed a SystemMessageExtra under "extra", a Card
 * under "card" and a DispatchActionEntity under "action". @SerializedName binds snake_case keys to
 * camelCase fields, and unannotated fields map by their own names. Card marks every field @Expose,
 * which matters only when the Gson instance that reads it is set to exclude fields without that
 * annotation.
 */
package com.xiaomi.bbs.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.xiaomi.bbs.activity.forum.model.ImagesBean;

import java.util.List;

public class SystemMsgInfo {
    /**
     * page and count have no annotation, so they map from keys with the same names.
     */
    public int page;
    @SerializedName("page_count")
    public int pageCount;
    public int count;
    /**
     * The list key is "messagelist", all lowercase; if the annotation and the payload disagree,
     * the whole list stays null.
     */
    @SerializedName("messagelist")
    public List<SystemMessage> messageInfoList;

    @Override
    public String toString() {
        return "SystemMsgInfo{" +
                "page=" + page +
                ", pageCount=" + pageCount +
                ", count=" + count +
                ", messageInfoList=" + messageInfoList +
                '}';
    }

    /**
     * id, createTime and readTime are kept as strings, so any number or date parsing happens
     * outside this class.
     */
    public static class SystemMessage {
        public String id;
        public int status;
        public String title;
        public String message;
        public String avatar;
        @SerializedName("miid")
        public String miId;
        @SerializedName("from_type")
        public String fromType;
        @SerializedName("create_time")
        public String createTime;
        @SerializedName("thread_id")
        public String threadId;
        @SerializedName("author_id")
        public String authorId;
        @SerializedName("message_type")
        public String messageType;
        @SerializedName("read_time")
        public String readTime;
        /**
         * The nested "extra" object maps into SystemMessageExtra; a missing key leaves it null.
         */
        @SerializedName("extra")
        public SystemMessageExtra systemMsgExtra;
        @SerializedName("card")
        public Card mCard;

        @SerializedName("action")
        public DispatchActionEntity actionEntity;

        public boolean isExpand;
        public int position;

        /**
         * threadId, authorId, mCard, actionEntity, isExpand and position are not printed.
         */
        @Override
        public String toString() {
            return "SystemMessage{" +
                    "id='" + id + '\'' +
                    ", status='" + status + '\'' +
                    ", title='" + title + '\'' +
                    ", message='" + message + '\'' +
                    ", avatar='" + avatar + '\'' +
                    ", miId='" + miId + '\'' +
                    ", fromType='" + fromType + '\'' +
                    ", createTime='" + createTime + '\'' +
                    ", messageType='" + messageType + '\'' +
                    ", readTime='" + readTime + '\'' +
                    ", systemMsgExtra=" + systemMsgExtra +
                    '}';
        }
    }

    /**
     * Extra detail attached to one message. Which fields are filled depends on the payload; absent
     * ones stay null or 0.
     */
    public static class SystemMessageExtra {
        public int position;
        public int score;
        public int rateid;
        public String type;
        @SerializedName("commentid")
        public String commentId;
        @SerializedName("authorid")
        public String authorId;
        @SerializedName("username")
        public String userName;
        @SerializedName("thread_id")
        public String threadId;
        @SerializedName("post_id")
        public String postId;
        public String message;


        public String operation;
        public String subject;
        public String desc;
        /**
         * postType and repliedId are ints, so a missing key reads as 0, which cannot be told apart
         * from a real 0.
         */
        @SerializedName("post_type")
        public int postType;
        @SerializedName("replied_name")
        public String repliedName;
        @SerializedName("replied_id")
        public int repliedId;

        /**
         * The accessors mirror public fields, so writing through the field or through the setter
         * has the same effect.
         */
        public int getRepliedId() {
            return repliedId;
        }

        public void setRepliedId(int repliedId) {
            this.repliedId = repliedId;
        }

        public int getPostType() {
            return postType;
        }

        public void setPostType(int postType) {
            this.postType = postType;
        }

        public String getRepliedName() {
            return repliedName;
        }

        public void setRepliedName(String repliedName) {
            this.repliedName = repliedName;
        }

        @Override
        public String toString() {
            return "SystemMessageExtra{" +
                    "operation='" + operation + '\'' +
                    ", subject='" + subject + '\'' +
                    ", message='" + message + '\'' +
                    ", type='" + type + '\'' +
                    ", desc='" + desc + '\'' +
                    ", position=" + position +
                    ", score=" + score +
                    ", rateid=" + rateid +
                    ", commentId='" + commentId + '\'' +
                    ", authorId='" + authorId + '\'' +
                    ", userName='" + userName + '\'' +
                    ", threadId='" + threadId + '\'' +
                    ", postId='" + postId + '\'' +
                    ", postType=" + postType +
                    ", repliedName='" + repliedName + '\'' +
                    ", repliedId=" + repliedId +
                    '}';
        }
    }

    /**
     * Embedded card content. Its fields are private, so callers go through the getters and
     * setters, and images holds the ImagesBean list sent under "images".
     */
    public static class Card {
        @Expose
        @SerializedName("type")
        private String type;
        @Expose
        @SerializedName("thread_id")
        private String threadId;
        /**
         * The JSON key is "text", but the field and its accessors are named deletedText.
         */
        @Expose
        @SerializedName("text")
        private String deletedText;
        @Expose
        @SerializedName("message")
        private String message;
        @Expose
        @SerializedName("author")
        private String author;
        @Expose
        @SerializedName("author_id")
        private String authorId;

        @Expose
        @SerializedName("title")
        private String title;

        @Expose
        @SerializedName("images")
        private List<ImagesBean> images;

        public String getDeletedText() {
            return deletedText;
        }

        public void setDeletedText(String deletedText) {
            this.deletedText = deletedText;
        }

        public String getThreadId() {
            return threadId;
        }

        public void setThreadId(String threadId) {
            this.threadId = threadId;
        }

        public String getAuthor() {
            return author;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public String getAuthorId() {
            return authorId;
        }

        public void setAuthorId(String authorId) {
            this.authorId = authorId;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public List<ImagesBean> getImages() {
            return images;
        }

        public void setImages(List<ImagesBean> images) {
            this.images = images;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
