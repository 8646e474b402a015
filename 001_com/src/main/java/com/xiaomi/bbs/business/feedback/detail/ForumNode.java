/*
 * Holds one forum node as parsed data (type id, name and allow-post flag). It also has a static
 * filter that keeps only the nodes whose flag equals ALLOW_POST_STATUS.
 */
package com.xiaomi.bbs.business.feedback.detail;

import com.xiaomi.bbs.base.asynctask.NoProguard;

import java.util.ArrayList;
import java.util.List;

public class ForumNode implements NoProguard {
    public static final String ID = "_id";

    public static final String DEFAULT_TYPE_ID = "-1";

    public static final String TYPEID = "typeid";
    public static final String FID = "fid";
    public static final String TYPE_ID = "type";
    public static final String TYPE_SUB = "sub";
    public static final String TYPE_BRAND = "brand";
    public static final String TYPE_FORUM = "forum";
    /**
     * 1是可以, 0是不可以
     */
    public static final String ALLOW_POST_STATUS = "1";
    /**
     * The loader's Gson parse fills these fields by matching their names to JSON keys, so renaming
     * a field changes what gets read.
     */
    private String typeid;
    private String allowpost;
    private String name;

    public ForumNode() {
    }

    public String getTypeid() {
        return typeid;
    }

    public String getName() {
        return name;
    }

    public String getAllowpost() {
        return allowpost;
    }

    /**
     * Returns null, not an empty array, when the input is null or empty. A non-empty input with no
     * allowed nodes gives an empty array. A node with a null flag is skipped, but every element of
     * the array must itself be non-null.
     */
    public static ForumNode[] filterAllowPost(ForumNode[] nodes) {
        if (nodes != null && nodes.length > 0) {
            List<ForumNode> list = new ArrayList<>();
            for (ForumNode node : nodes) {
                if (ALLOW_POST_STATUS.equals(node.getAllowpost())) {
                    list.add(node);
                }
            }
            return list.toArray(new ForumNode[list.size()]);
        }
        return null;
    }
}
