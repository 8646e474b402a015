/*
 * String constants for query strings. Key holds parameter names such as "page" and "size", and
 * Param holds fixed values. Key.DEVICE ("device") and Param.DEVICE ("1") share a field name, but
 * the first is a parameter name and the second a value.
 */
package com.xiaomi.bbs.qanda.api;

public class Query {
    public static class Key {
        public static final String TYPE = "type";
        public static final String YEAR = "year";
        public static final String COND = "cond";
        public static final String PAGE = "page";
        public static final String SIZE = "size";
        public static final String OFFSET = "offset";
        public static final String GOODS_ID = "goodsId";
        public static final String TASK_ID = "taskId";
        public static final String AUTHOR_ID = "authorId";
        public static final String AUTHOR_NAME = "authorName";
        public static final String URL = "url";
        public static final String DEVICE = "device";
        public static final String MIID = "miid";
    }

    /**
     * These are literal values rather than parameter names; their meaning is not defined here.
     */
    public static class Param {
        public static final String POST = "post";
        public static final String DEVICE = "1";
    }
}
