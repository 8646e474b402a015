/*
 * Sorts four vote options with the shared comparator instance and checks that the option ids come
 * out by vote count, highest first.
 */
package com.xiaomi.bbs.activity.forum.row;

import static org.junit.Assert.assertEquals;

import com.xiaomi.bbs.activity.forum.model.ThreadVotingOptions;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** A closed vote lists its options by vote count, highest first; equal counts keep their order. */
public class ForumVoteOptionComparatorTest {

    private static ThreadVotingOptions option(String id, int amount) {
        ThreadVotingOptions o = new ThreadVotingOptions();
        o.setPoid(id);
        o.setAmount(amount);
        return o;
    }

    @Test
    public void closedVoteOrdersOptionsByVotesDescending() {
        // Counts 3, 10, 0 and 3 should give b (10), a (3), d (3), c (0). Option a stays ahead of d
        // only if the comparator returns zero on a tie, since Collections.sort is stable.
        List<ThreadVotingOptions> options = new ArrayList<>(Arrays.asList(
                option("a", 3), option("b", 10), option("c", 0), option("d", 3)));
        Collections.sort(options, ForumVoteOptionComparator.getInstance());
        List<String> ids = new ArrayList<>();
        for (ThreadVotingOptions o : options) {
            ids.add(o.getPoid());
        }
        assertEquals(Arrays.asList("b", "a", "d", "c"), ids);
    }
}
