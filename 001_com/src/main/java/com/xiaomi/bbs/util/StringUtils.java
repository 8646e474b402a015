/*
 * String helpers that join values with a separator and check for emptiness, treating the text
 * "null" as empty.
 */
package com.xiaomi.bbs.util;

import java.util.List;

public class StringUtils {
    public static String join(List<String> list, String separator) {
        return join(list.toArray(new String[list.size()]), separator);
    }

    /**
     * Returns null, not "", for a null or empty array. Otherwise it adds the separator after every
     * element but the last, so {"a","b","c"} with "," gives "a,b,c".
     */
    public static String join(String[] array, String separator) {
        if (array == null || array.length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        final int lastIndex = array.length - 1;
        for (int i = 0; ; i++) {
            if (i == lastIndex) {
                sb.append(array[i]);
                break;
            }
            sb.append(array[i]).append(separator);
        }
        return sb.toString();
    }

    /**
     * Case is ignored, so "NULL" also counts as empty.
     */
    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0 || "null".equals(value.toLowerCase());
    }

    public static boolean notEmpty(String value) {
        return !isEmpty(value);
    }
}
