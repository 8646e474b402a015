/*
 * Holds one page of a feedback section as read from the server's JSON; nothing in the class sets
 * its fields, so each is filled from outside and any may be null when the answer lacks it.
 */
package com.xiaomi.bbs.business.feedback.feedbacklist;

import com.xiaomi.bbs.base.asynctask.NoProguard;
import com.xiaomi.bbs.business.feedback.detail.ForumRecommendInfo;

import java.util.List;

/**
 * One page of a feedback section as the server sends it: the forum, its type, the pinned threads,
 * the sub-forums of the drop menu and the page's threads.
 */
public class SectionInfo implements NoProguard {
    private ForumHeaderInfo forum;
    private ForumType forumType;
    private List<ForumStickyInfo> sticky;
    /**
     * Sub-forums come as an array, the other lists as List; the getters return these objects
     * themselves, so changes made by a caller show here too.
     */
    private ForumHeaderInfo[] subforums;
    private List<ForumRecommendInfo> list;

    public ForumHeaderInfo getForum() {
        return forum;
    }

    public ForumType getForumType() {
        return forumType;
    }

    public List<ForumStickyInfo> getSticky() {
        return sticky;
    }

    public ForumHeaderInfo[] getSubforums() {
        return subforums;
    }

    public List<ForumRecommendInfo> getList() {
        return list;
    }

    public static class ForumHeaderInfo implements NoProguard {
        private String fid;
        private String typeid;
        private String name;
        private String icon;

        public String getFid() {
            return fid;
        }

        public String getTypeid() {
            return typeid;
        }

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }
    }

    /**
     * ForumType exposes its icon as a public field, unlike the getter-only classes beside it.
     */
    public static class ForumType implements NoProguard {
        public String icon;
    }

    public static class ForumStickyInfo implements NoProguard {
        private String id;
        private String title;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }
    }
}
