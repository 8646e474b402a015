/*
 * Declares two no-argument callbacks, onScrollFoot and onScrollHead, for implementers to supply.
 */
package com.xiaomi.bbs.base.widget;

/**
 * 滑动监听
 */
public interface OnScrollEdgeListener {
    public void onScrollFoot();

    public void onScrollHead();
}
