package com.xiaomi.bbs.plugin.user;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
