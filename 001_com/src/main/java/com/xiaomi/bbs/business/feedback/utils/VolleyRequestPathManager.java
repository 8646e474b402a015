/*
 * Shared instance, created when SingletonHolder is first loaded, that appends the current time in
 * milliseconds to a prefix, so calls made in different milliseconds give different paths.
 */
package com.xiaomi.bbs.business.feedback.utils;

public class VolleyRequestPathManager {

    public String generateRequestPath(String access) {
        return access + System.currentTimeMillis();
    }

    public static VolleyRequestPathManager getInstance() {
        return SingletonHolder.volleyRequestPathManager;
    }

    public static class SingletonHolder {
        private static VolleyRequestPathManager volleyRequestPathManager = new VolleyRequestPathManager();
    }

}
