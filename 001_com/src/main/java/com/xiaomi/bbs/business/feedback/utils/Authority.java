/*
 * Host-name constants for forum API requests: one production host and one test host.
 */
package com.xiaomi.bbs.business.feedback.utils;

public class Authority {
    public static final String API = "api.forum.example";
    public static final String RELEASE_HOST = "api.forum.example";
    //test code
    public static final String DEBUG_HOST = "app-api.test.forum.example";
}
