/*
 * Gson model for one page of private-message dialogs: paging numbers, a count of new items and a
 * list of DialogMsgInfo, each of which nests a LastPrivateMsg preview. Every field is public and
 * also has a getter and setter, so both routes touch the same storage. Missing keys leave ints at
 * 0 and object or list fields at null, so a payload without dialoglist yields a null list rather
 * than an empty one.
 */
package com.xiaomi.bbs.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PrivateMsgInfo {
    /**
     * Together, page and page_count show whether more pages remain; for example, page 2 with
     * pageCount 3 leaves one more page.
     */
    @SerializedName("page")
    public int page;
    @SerializedName("page_count")
    public int pageCount;
    @SerializedName("new_count")
    public int newCount;
    /**
     * Mapped from dialoglist. The accessors keep the field's m prefix, as in getmPrivateMsgLists.
     */
    @SerializedName("dialoglist")
    public List<DialogMsgInfo> mPrivateMsgLists;

    @Override public String toString() {
        return "PrivateMsgInfo{" +
                "page=" + page +
                ", pageCount=" + pageCount +
                ", newCount=" + newCount +
                ", mPrivateMsgLists=" + mPrivateMsgLists +
                '}';
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public int getNewCount() {
        return newCount;
    }

    public void setNewCount(int newCount) {
        this.newCount = newCount;
    }

    public List<DialogMsgInfo> getmPrivateMsgLists() {
        return mPrivateMsgLists;
    }

    public void setmPrivateMsgLists(List<DialogMsgInfo> mPrivateMsgLists) {
        this.mPrivateMsgLists = mPrivateMsgLists;
    }

    /**
     * One conversation entry: a numeric dialog id, an update time, the other party's name, id and
     * avatar, an is_new flag and the last message.
     */
    public static class DialogMsgInfo {
        @SerializedName("dialog_id")
        public int dialogId;
        @SerializedName("update_time")
        public long updateTime;
        /**
         * Mapped from from_type even though the field is spelled formType, so renaming the field
         * needs the annotation kept.
         */
        @SerializedName("from_type")
        public int formType;
        @SerializedName("target_name")
        public String targetName;
        @SerializedName("target_id")
        public String targetId;
        @SerializedName("target_avatar")
        public String targetAvatar;
        /**
         * is_new is an int flag rather than a boolean, and an absent key gives 0.
         */
        @SerializedName("is_new")
        public int isNew;
        @SerializedName("last_message")
        public LastPrivateMsg mLastMsg;
        /**
         * count has no annotation, so it binds to a JSON key named count. It is not printed by
         * toString.
         */
        public int count;

        @Override public String toString() {
            return "DialogMsgInfo{" +
                    "dialogId='" + dialogId + '\'' +
                    ", updateTime=" + updateTime +
                    ", formType=" + formType +
                    ", targetName='" + targetName + '\'' +
                    ", targetId='" + targetId + '\'' +
                    ", targetAvatar='" + targetAvatar + '\'' +
                    ", isNew=" + isNew +
                    ", mLastMsgLists=" + mLastMsg +
                    '}';
        }

        public int getDialogId() {
            return dialogId;
        }

        public void setDialogId(int dialogId) {
            this.dialogId = dialogId;
        }

        public long getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(long updateTime) {
            this.updateTime = updateTime;
        }

        public int getFormType() {
            return formType;
        }

        public void setFormType(int formType) {
            this.formType = formType;
        }

        public String getTargetName() {
            return targetName;
        }

        public void setTargetName(String targetName) {
            this.targetName = targetName;
        }

        public String getTargetId() {
            return targetId;
        }

        public void setTargetId(String targetId) {
            this.targetId = targetId;
        }

        public String getTargetAvatar() {
            return targetAvatar;
        }

        public void setTargetAvatar(String targetAvatar) {
            this.targetAvatar = targetAvatar;
        }

        public int getIsNew() {
            return isNew;
        }

        public void setIsNew(int isNew) {
            this.isNew = isNew;
        }

        public LastPrivateMsg getmLastMsg() {
            return mLastMsg;
        }

        public void setmLastMsg(LastPrivateMsg mLastMsg) {
            this.mLastMsg = mLastMsg;
        }
    }

    /**
     * Preview of a dialog's latest message: author id, author name, text and avatar. All four are
     * strings and are null when missing.
     */
    public static class LastPrivateMsg {
        /**
         * The JSON key is authorid with no underscore, unlike the snake_case keys elsewhere in
         * this class.
         */
        @SerializedName("authorid")
        public String authorId;
        @SerializedName("author")
        public String author;
        @SerializedName("message")
        public String message;
        @SerializedName("avatar")
        public String avatar;

        @Override public String toString() {
            return "LastPrivateMsg{" +
                    "authorId='" + authorId + '\'' +
                    ", author='" + author + '\'' +
                    ", message='" + message + '\'' +
                    ", avatar='" + avatar + '\'' +
                    '}';
        }

        public String getAuthorId() {
            return authorId;
        }

        public void setAuthorId(String authorId) {
            this.authorId = authorId;
        }

        public String getAuthor() {
            return author;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }
    }
}
