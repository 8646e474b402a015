/*
 * Checks SpanIntervalHelper's arithmetic on start and end pairs: the relation a second interval
 * has to a first, what is left of the first after taking the second away, and how two intervals
 * combine.
 */
package com.velberia.email.widget.text.span;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.velberia.email.widget.text.span.SpanInterval.RelationType;

import org.junit.Test;

public class SpanIntervalHelperTest {
    private static SpanInterval i(int start, int end) {
        return new SpanInterval(start, end);
    }

    @Test
    public void relations() {
        // Relations are named from the first interval's side: 2 to 10 contains 4 to 6, and 2 to 6
        // overlaps the left part of 4 to 9.
        assertEquals(RelationType.CONTAINING, SpanIntervalHelper.getRelation(i(2, 10), i(4, 6)));
        assertEquals(RelationType.LEFT_INTERSECTION, SpanIntervalHelper.getRelation(i(4, 9), i(2, 6)));
        assertEquals(RelationType.RIGHT_ADJACENCY, SpanIntervalHelper.getRelation(i(2, 5), i(5, 9)));
        // An empty interval at the first's start counts as left adjacency, not as being contained.
        assertEquals(RelationType.LEFT_ADJACENCY, SpanIntervalHelper.getRelation(i(3, 8), i(3, 3)));
        // An interval of -1 to -1 has no relation to any other.
        assertEquals(RelationType.UNKNOWN, SpanIntervalHelper.getRelation(i(3, 8), i(-1, -1)));
    }

    @Test
    public void substractSplitsAndCuts() {
        // Taking a middle piece splits the interval: 2 to 10 minus 4 to 6 leaves 2 to 4 and 6 to
        // 10.
        assertArrayEquals(new SpanInterval[] {i(2, 4), i(6, 10)}, SpanIntervalHelper.substract(i(2, 10), i(4, 6)));
        assertArrayEquals(new SpanInterval[] {i(6, 9)}, SpanIntervalHelper.substract(i(4, 9), i(2, 6)));
        assertArrayEquals(new SpanInterval[] {i(2, 4)}, SpanIntervalHelper.substract(i(2, 8), i(4, 9)));
        // When the second interval covers the whole first, nothing is left, and the result is an
        // empty array.
        assertArrayEquals(new SpanInterval[] {}, SpanIntervalHelper.substract(i(4, 6), i(2, 9)));
    }

    @Test
    public void addMergesTouchingAndKeepsApart() {
        // Touching intervals merge whichever comes first: 5 to 9 and 2 to 5 give 2 to 9.
        // Overlapping ones also merge.
        assertArrayEquals(new SpanInterval[] {i(2, 9)}, SpanIntervalHelper.add(i(5, 9), i(2, 5)));
        assertArrayEquals(new SpanInterval[] {i(2, 9)}, SpanIntervalHelper.add(i(2, 6), i(4, 9)));
        // Intervals with a gap between them both come back unchanged.
        assertArrayEquals(new SpanInterval[] {i(1, 2), i(5, 7)}, SpanIntervalHelper.add(i(1, 2), i(5, 7)));
    }
}
