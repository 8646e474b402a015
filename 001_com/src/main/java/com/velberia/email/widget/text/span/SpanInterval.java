/*
 * Half-open integer range [start, end) that describes a span's position, with value equality and a
 * set of relations that SpanIntervalHelper computes between two intervals.
 */
package com.velberia.email.widget.text.span;

public class SpanInterval {

    /**
     * In SpanIntervalHelper.getRelation, each value describes a relative to b: CONTAINING means a
     * covers b, BELONGTO means a lies inside b, and LEFT_* means b sits on a's left.
     */
    public enum RelationType {

        CONTAINING, 
        LEFT_INTERSECTION,
        RIGHT_INTERSECTION, 
        BELONGTO, 
        EQUAL,
        LEFT_ADJACENCY,
        RIGHT_ADJACENCY, 
        NONE_INTERSECTION,

        UNKNOWN
        
    }
    
    public int start;
    public int end; // exclusive.

    public SpanInterval() {
        this(0, 0);
    }
    
    public SpanInterval(int start, int end) {
        super();
        this.start = start;
        this.end = end;
    }

    public boolean isEmpty() {
        return start == end;
    }

    /**
     * Detached spans report -1, so an interval read from one by SpanIntervalHelper.getInterval is
     * invalid.
     */
    public boolean isValid() {
        return start != -1 && end != -1;
    }

    public String toString() {
        return "[" + start + ", " + end + ")";
    }

    public boolean equals(Object o) {
        boolean res = true;

        if (!(o instanceof SpanInterval)) {
            res = false;
        } else {
            if (o == this) {

            } else {
                SpanInterval adpater = (SpanInterval) o;
                if (start != adpater.start || end != adpater.end) {
                    res = false;
                }
            }
        }

        return res;
    }

    /**
     * For example, [1,2) hashes to (1 << 16) ^ 2 = 65538.
     */
    public int hashCode() {
        return (start << 16) ^ end;
    }

}
