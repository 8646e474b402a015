/*
 * Holds ten string keys, "1" through "10", one for each step named in its constant, with DEFAULT
 * set to the last one, "10".
 */
package com.xiaomi.bbs.business.feedback.detail.option;

public class ProbabilityOption {

    public static final String PROBABILITY_10 = "1";
    public static final String PROBABILITY_20 = "2";
    public static final String PROBABILITY_30 = "3";
    public static final String PROBABILITY_40 = "4";
    public static final String PROBABILITY_50 = "5";
    public static final String PROBABILITY_60 = "6";
    public static final String PROBABILITY_70 = "7";
    public static final String PROBABILITY_80 = "8";
    public static final String PROBABILITY_90 = "9";
    public static final String PROBABILITY_100 = "10";
    /**
     * DEFAULT shares its value with PROBABILITY_100, so changing that constant changes the default
     * too.
     */
    public static final String DEFAULT = PROBABILITY_100;
}
