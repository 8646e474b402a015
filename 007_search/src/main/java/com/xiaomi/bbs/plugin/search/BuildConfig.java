package com.xiaomi.bbs.plugin.search;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
