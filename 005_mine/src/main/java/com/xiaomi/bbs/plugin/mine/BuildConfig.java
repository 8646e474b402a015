package com.xiaomi.bbs.plugin.mine;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
