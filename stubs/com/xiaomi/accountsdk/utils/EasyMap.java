/*
 * Stand-in for the vendor account SDK's EasyMap, which can't be had here: a HashMap whose put
 * chains.
 */
package com.xiaomi.accountsdk.utils;

import java.util.HashMap;

public class EasyMap<K, V> extends HashMap<K, V> {
    public EasyMap<K, V> easyPut(K key, V value) {
        put(key, value);
        return this;
    }
}
