/*
 * Stand-in for a hidden Android platform interface that Fresco 1.9 links against and that the
 * Android 15 classes under Robolectric no longer hold: a test on one value.
 */
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
