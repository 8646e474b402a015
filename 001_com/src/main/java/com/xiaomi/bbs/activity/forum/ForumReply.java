/*
 * Holds one reply to a forum post as read from or written to JSON with Gson, each field bound to a
 * snake_case key by @SerializedName. Callers get and set every value through plain accessors, and
 * nothing is checked or derived.
 */
package com.xiaomi.bbs.activity.forum;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Every field is a boxed type, so a key missing from the JSON leaves null rather than zero, and
 * callers must check for null before unboxing.
 */
public class ForumReply
{
    @Expose
    @SerializedName("reply_id")
    private Integer replyId;

    @Expose
    @SerializedName("thread_id")
    private Integer threadId;

    @Expose
    @SerializedName("post_id")
    private Integer postId;

    @Expose
    @SerializedName("replied_reply_id")
    private Integer repliedReplyId;

    /**
     * User ids are Long while reply, thread and post ids are Integer, so comparing or mixing them
     * needs a conversion.
     */
    @Expose
    @SerializedName("replied_user_id")
    private Long repliedUserId;

    @Expose
    @SerializedName("create_user_id")
    private Long createUserId;

    @Expose
    @SerializedName("message")
    private String message;

    @Expose
    @SerializedName("add_time")
    private Integer addTime;

    @Expose
    @SerializedName("update_time")
    private Integer updateTime;

    @Expose
    @SerializedName("status")
    private Integer status;

    @Expose
    @SerializedName("replied_user_name")
    private String repliedUserName;

    @Expose
    @SerializedName("create_user_name")
    private String createUserName;


    public Integer getReplyId()
    {
        return replyId;
    }

    public void setReplyId(Integer replyId)
    {
        this.replyId = replyId;
    }

    public Integer getThreadId()
    {
        return threadId;
    }

    public void setThreadId(Integer threadId)
    {
        this.threadId = threadId;
    }

    public Integer getPostId()
    {
        return postId;
    }

    public void setPostId(Integer postId)
    {
        this.postId = postId;
    }

    public Integer getRepliedReplyId()
    {
        return repliedReplyId;
    }

    public void setRepliedReplyId(Integer repliedReplyId)
    {
        this.repliedReplyId = repliedReplyId;
    }

    public Long getRepliedUserId()
    {
        return repliedUserId;
    }

    public void setRepliedUserId(Long repliedUserId)
    {
        this.repliedUserId = repliedUserId;
    }

    public Long getCreateUserId()
    {
        return createUserId;
    }

    public void setCreateUserId(Long createUserId)
    {
        this.createUserId = createUserId;
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public Integer getAddTime()
    {
        return addTime;
    }

    public void setAddTime(Integer addTime)
    {
        this.addTime = addTime;
    }

    public Integer getUpdateTime()
    {
        return updateTime;
    }

    public void setUpdateTime(Integer updateTime)
    {
        this.updateTime = updateTime;
    }

    public Integer getStatus()
    {
        return status;
    }

    public void setStatus(Integer status)
    {
        this.status = status;
    }

    /**
     * The accessor names getrUserName and setrUserName differ from both the field and its JSON key
     * replied_user_name; Gson binds the field directly, so these names do not affect JSON.
     */
    public String getrUserName()
    {
        return repliedUserName;
    }

    public void setrUserName(String repliedUserName)
    {
        this.repliedUserName = repliedUserName;
    }

    /**
     * Same pattern for the creator: getcUserName and setcUserName back createUserName, which Gson
     * fills from create_user_name.
     */
    public String getcUserName()
    {
        return createUserName;
    }

    public void setcUserName(String createUserName)
    {
        this.createUserName = createUserName;
    }
}
