/* Stand-in for the Android platform's hidden com.google.android.collect.Lists (not in the SDK's public classes). */
package com.google.android.collect;

import java.util.ArrayList;

public class Lists {
    public static <E> ArrayList<E> newArrayList() {
        return new ArrayList<>();
    }
}
