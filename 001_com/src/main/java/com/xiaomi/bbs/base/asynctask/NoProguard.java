package com.xiaomi.bbs.base.asynctask;

/**
 * 标记接口
 */
public interface NoProguard {
}
