/*
 * Holds fixed defaults for thread posting: subject length bounds, reward values, a GIF auto-play
 * limit and a default options map that starts as null.
 */
package com.xiaomi.bbs.editor.util;

import java.util.Map;

public class ThreadConfig {
    private Map<Integer, Integer> defaultOptions = null;
    private long gifAutoPlayLimit = 524288;
    private int minSubjectLength = 5;
    private int maxSubjectLength = 25;
    private int[] rewards = {1, 2, 5, 10};

    /**
     * Builds a new instance on each call, so nothing is shared between callers.
     */
    public static ThreadConfig getInstance() {
        return new ThreadConfig();
    }

    public Map<Integer, Integer> getDefaultOptions() {
        return this.defaultOptions;
    }

    public long getGifAutoPlayLimit() {
        return this.gifAutoPlayLimit;
    }

    public int getMaxSubjectLength() {
        return this.maxSubjectLength;
    }

    public int getMinSubjectLength() {
        return this.minSubjectLength;
    }

    /**
     * Returns the array itself, so changes by a caller alter this instance's values.
     */
    public int[] getRewards() {
        return this.rewards;
    }
}
