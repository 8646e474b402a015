package com.xiaomi.bbs.plugin.reply.hide;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
