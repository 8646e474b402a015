/*
 * Makes an empty SparseArray whose element type the caller infers.
 */
package com.xiaomi.bbs.qanda.util;

import android.util.SparseArray;

public class CollectionUtils {

    public static <T> SparseArray<T> newSparseArray() {
        return new SparseArray<T>();
    }
}
