package com.xiaomi.bbs.plugin.admin.user;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
