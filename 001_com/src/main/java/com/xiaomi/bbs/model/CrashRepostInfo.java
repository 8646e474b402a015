package com.xiaomi.bbs.model;

/**
 * What a crash report names of the app's state.
 */
public class CrashRepostInfo {

    /**
     * An installed plug-in as the plug-in table stores it: its id and its package's md5.
     */
    public static class CrashPluginInfo {
        public String id;
        /**
         * Public and mutable; null until assigned.
         */
        public String md5;
    }
}
