/*
 * Shared, stateless comparator that orders vote options by amount, largest first. For amounts 3
 * and 7 it returns 7 - 3 = 4, so the option with 7 sorts ahead.
 */
package com.xiaomi.bbs.activity.forum.row;

import com.xiaomi.bbs.activity.forum.model.ThreadVotingOptions;

import java.util.Comparator;

final class ForumVoteOptionComparator implements Comparator {
    private static final ForumVoteOptionComparator INSTANCE = new ForumVoteOptionComparator();

    private ForumVoteOptionComparator() {
    }

    public static Comparator getInstance() {
        return INSTANCE;
    }

    @Override public int compare(Object o1, Object o2) {
        return ((ThreadVotingOptions) o2).getAmount().intValue() -
                ((ThreadVotingOptions) o1).getAmount().intValue();
    }
}
