/*
 * Holds a card's type, thread id, title, message, author name and id, a delete text and a list of
 * images, all as plain fields with getters and setters that do no checks.
 */
package com.xiaomi.bbs.activity.forum.model;

/**
 * Server data of the forum screens (JSON, read with Gson).
 */
public class CardBean {
    /**
     * type is a free String: no value is checked or limited here, so callers that branch on it
     * must handle unknown values themselves.
     */
    private String type;
    private String threadId;
    private String title;
    private String message;
    private String author;
    private String authorId;
    private String deleteText;
    /**
     * images is null until set. getImages returns the stored list itself, so a caller that adds to
     * or removes from it changes this card too.
     */
    private java.util.List<ImagesBean> images;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getThreadId() {
        return threadId;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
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

    public String getDeleteText() {
        return deleteText;
    }

    public void setDeleteText(String deleteText) {
        this.deleteText = deleteText;
    }

    public java.util.List<ImagesBean> getImages() {
        return images;
    }

    public void setImages(java.util.List<ImagesBean> images) {
        this.images = images;
    }
}
