/*
 * Generic cache contract: check availability, write a value, read it back.
 */
package com.xiaomi.bbs.qanda.utility;

public interface ICacheProvider<T> {
    boolean isCacheAvailable();
    boolean writeCache(T cache);
    T readCache();
}
