package com.xiaomi.bbs.util;

/**
 * dip to px at the screen's density.
 */
public class DensityUtil {

    /**
     * Same as Coder.dip2px: rounded to nearest at the system display density.
     */
    public static int dip2px(float dip) {
        return Coder.dip2px(dip);
    }
}
