/*
 * Per-request cache callbacks: onParse turns the raw bytes into T, and onResponse receives the
 * result.
 */
package com.xiaomi.bbs.base.cache;

public interface OnCacheListener<T> {
    void onCached(boolean head);

    T onParse(byte[] data);

    void onResponse(T parsed, boolean hit);
}
