/*
 * Set arithmetic on SpanInterval ranges. getRelation classifies how interval a sits relative to b,
 * and substract and add switch on that relation to build a minus b or a union b as arrays of
 * intervals. getInterval copies a span's current bounds from an Editable into a new SpanInterval.
 */
package com.velberia.email.widget.text.span;

import android.text.Editable;

import com.velberia.email.widget.text.span.SpanInterval.RelationType;

public class SpanIntervalHelper {

    public static SpanInterval getInterval(Editable editable, Object span) {
        final int start = editable.getSpanStart(span);
        final int end = editable.getSpanEnd(span);
        SpanInterval interval = new SpanInterval(start, end);
        
        return interval;
    }
    /**
     * Only b is checked for validity, and an invalid b yields UNKNOWN. Starts are compared first,
     * then ends, then the inner edges, so every pair of valid bounds lands on exactly one
     * relation. An empty b at either edge of a counts as adjacency, not containment; for example,
     * a=[2,8) with b=[2,2) is LEFT_ADJACENCY.
     */
    public static RelationType getRelation(SpanInterval a, SpanInterval b) {
        RelationType ret = null;
        
        if (!b.isValid()) {
            ret = RelationType.UNKNOWN;
        } else {
            if (a.start == b.start) {
                if (a.end == b.end) {
                    ret = RelationType.EQUAL;
                } else if (a.end > b.end) {
                    if (b.isEmpty()) {
                        ret = RelationType.LEFT_ADJACENCY;
                    } else {
                        ret = RelationType.CONTAINING;
                    }
                } else if (a.end < b.end) {
                    ret = RelationType.BELONGTO;
                }
            } else if (a.start > b.start) {
                if (a.end == b.end) {
                    ret = RelationType.BELONGTO;
                } else if (a.end > b.end) {
                    // b ends exactly where a begins, for example a=[5,9) and b=[2,5).
                    if (a.start == b.end) {
                        ret = RelationType.LEFT_ADJACENCY;
                    } else if (a.start < b.end) {
                        ret = RelationType.LEFT_INTERSECTION;
                    } else if (a.start > b.end) {
                        ret = RelationType.NONE_INTERSECTION;
                    }
                } else if (a.end < b.end) {
                    ret = RelationType.BELONGTO;
                }
            } else if (a.start < b.start) {
                if (a.end == b.end) {
                    if (b.isEmpty()) {
                        ret = RelationType.RIGHT_ADJACENCY;
                    } else {
                        ret = RelationType.CONTAINING;
                    }
                } else if (a.end > b.end) {
                    ret = RelationType.CONTAINING;
                } else if (a.end < b.end) {
                    if (a.end == b.start) {
                        ret = RelationType.RIGHT_ADJACENCY;
                    } else if (a.end < b.start) {
                        ret = RelationType.NONE_INTERSECTION;
                    } else if (a.end > b.start) {
                        ret = RelationType.RIGHT_INTERSECTION;
                    }
                }
            }
        }
        
        return ret;
    }

    /**
     * Returns a minus b as zero, one or two intervals.
     */
    public static SpanInterval[] substract(SpanInterval a, SpanInterval b) {

        SpanInterval[] res;

        RelationType result = getRelation(a, b);
        switch (result) {
        case CONTAINING:
            if (a.start == b.start) {
                res = new SpanInterval[] {new SpanInterval(b.end, a.end)};
            } else if (a.end == b.end) {
                res = new SpanInterval[] {new SpanInterval(a.start, b.start)};
            } else {
                // When b lies strictly inside a, the result has two parts: a=[2,10) minus b=[4,6)
                // gives [2,4) and [6,10).
                res = new SpanInterval[] {new SpanInterval(a.start, b.start),
                        new SpanInterval(b.end, a.end),};
            }
            break;
        case LEFT_INTERSECTION:
            // b covers a's left side, so a=[5,10) minus b=[2,7) leaves [7,10).
            res = new SpanInterval[] {new SpanInterval(b.end, a.end)};
            break;
        case RIGHT_INTERSECTION:
            res = new SpanInterval[] {new SpanInterval(a.start, b.start)};
            break;
        case BELONGTO:
        case EQUAL:
            res = new SpanInterval[] {};
            break;
        case LEFT_ADJACENCY:
        case RIGHT_ADJACENCY:
        case NONE_INTERSECTION:
            // Nothing overlaps in these cases, so a is returned unchanged.
            res = new SpanInterval[] {new SpanInterval(a.start, a.end)};
            break;
        case UNKNOWN:
            res = new SpanInterval[] {new SpanInterval(a.start, a.end)};
            break;
        default:
            res = new SpanInterval[] {};
            break;
        }

        return res;

    }

    /**
     * Add two interval result.<br>
     */
    public static SpanInterval[] add(SpanInterval a, SpanInterval b) {

        // Returns a union b. When the two intervals overlap or touch, the result is one interval;
        // when they are disjoint, it is two.
        SpanInterval[] res;

        RelationType result = getRelation(a, b);
        switch (result) {
        case CONTAINING:
        case EQUAL:
            res = new SpanInterval[] {new SpanInterval(a.start, a.end)};
            break;
        case LEFT_INTERSECTION:
        case LEFT_ADJACENCY:
            // b extends a to the left; for example, a=[5,9) with b=[2,5) gives [2,9).
            res = new SpanInterval[] {new SpanInterval(b.start, a.end)};
            break;
        case BELONGTO:
            res = new SpanInterval[] {new SpanInterval(b.start, b.end)};
            break;
        case RIGHT_INTERSECTION:
        case RIGHT_ADJACENCY:
            res = new SpanInterval[] {new SpanInterval(a.start, b.end)};
            break;
        case NONE_INTERSECTION:
            // Disjoint inputs stay separate; for example, [0,2) and [5,7) are both returned.
            res = new SpanInterval[] {new SpanInterval(a.start, a.end),
                    new SpanInterval(b.start, b.end)};
            break;
        case UNKNOWN:
            res = new SpanInterval[] {new SpanInterval(a.start, a.end)};
            break;
        default:
            res = new SpanInterval[] {};
            break;
        }

        return res;

    }

}
