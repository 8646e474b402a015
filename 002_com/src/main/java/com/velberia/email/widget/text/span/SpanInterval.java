/*
 * Holds a half-open range [start, end) as a mutable value that is compared and hashed by both
 * bounds, with -1 on either bound marking it as unset.
 */
package com.velberia.email.widget.text.span;

public class SpanInterval {
    // [start,end) which representative the range of span
    public int start;
    public int end;

    public SpanInterval() {
        start = 0;
        end = 0;
    }

    public SpanInterval(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public boolean isEmpty() {
        return start == end;
    }

    /**
     * The default [0,0) is empty but still valid.
     */
    public boolean isValid() {
        return start != -1 && end != -1;
    }

    @Override
    public String toString() {
        return "[" + start + ", " + end + ")";
    }
    
    @Override
    public boolean equals(Object o) {
        if (o instanceof SpanInterval) {
            if (o == this) {
                return true;
            }
            SpanInterval value = (SpanInterval) o;
            if (this.start == value.start && this.end == value.end) {
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // E.g. [1,2) hashes to 65536 ^ 2 = 65538; equal intervals always hash alike.
        return (this.start << 16 ^ this.end);
    }

    public enum RelationType {
        CONTAINING, LEFT_INTERSECTION, RIGHT_INTERSECTION, BELONGTO, EQUAL, LEFT_ADJACENCY, RIGHT_ADJACENCY, NONE_INTERSECTION, UNKNOWN
    }
}
