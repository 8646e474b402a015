/*
 * Static helpers over the spans of an Editable. They cover lookups of the first or last span of a
 * class, sorting by start or end, and lookups that leave out spans merely ending at the queried
 * point. They also find the span that ends exactly where another starts, or starts exactly where
 * it ends. On top of these, split cuts a span in two, and applySpan makes one span of a style
 * cover a range by splitting spans that cross its bounds and clearing those inside. mergePrev,
 * mergeNext and mergeAnceps join a span with a touching neighbor through applySpan. Style moves
 * between spans through SpanBuilder.getStyle and SpanBuilder.build, not by reusing span objects.
 */
package com.velberia.email.widget.text.span;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

import com.velberia.email.widget.text.IStyleable;
import com.velberia.email.widget.text.Style;

import java.util.Arrays;
import java.util.Comparator;

/**
 *
 * text对span相关的操作
 */
public class SpanHelper {

    /**
     * Only static members; no instances.
     */
    private SpanHelper() {

    }

    public static int getSpanIndex(Editable editable, Object span) {
        return editable.getSpanStart(span);
    }

    /**
     * Sorted by start with ties by end, so the span starting earliest, and the shortest among
     * equal starts, is returned; null when no span overlaps the range.
     */
    public static <T> T getFirstSpan(Editable editable, int start, int end, Class<T> clazz) {
        T[] spans = getSpans(editable, start, end, clazz);
        if (spans.length == 0) {
            return null;
        }
        sortSpansAscByStart(editable, spans);
        return spans[0];
    }

    /**
     * Descending start with ties broken by the larger end first, so the span starting latest wins;
     * null when there is none.
     */
    public static <T> T getLastSpan(Editable editable, int start, int end, Class<T> clazz) {
        T[] spans = getSpans(editable, start, end, clazz);
        if (spans.length == 0) {
            return null;
        }
        sortSpansDscByStart(editable, spans);
        return spans[0];
    }

    public static <T> T[] getSpans(Editable editable, int start, int end, Class<T> clazz) {
        T[] spans = editable.getSpans(start, end, clazz);
        return spans;
    }

    public static <T> void sortSpansAscByStart(Spanned editable, T[] spans) {
        Arrays.sort(spans, new SpanComparatorByStartAsc<T>(editable));
    }

    public static <T> void sortSpansDscByStart(Spanned editable, T[] spans) {
        Arrays.sort(spans, new SpanComparatorByStartDsc<T>(editable));
    }

    public static <T> void sortSpansAscByEnd(Spanned editable, T[] spans) {
        Arrays.sort(spans, new SpanComparatorByEndAsc<T>(editable));
    }

    public static <T> void sortSpansDscByEnd(Spanned editable, T[] spans) {
        Arrays.sort(spans, new SpanComparatorByEndDsc<T>(editable));
    }

    /**
     * Resolves a cursor index to one span of the class, preferring a span that starts at index
     * over one that only ends there.
     */
    public static <T> T getSpan(Editable editable, int index, Class<T> clazz) {
        return getFirstSpanExludeAncepsAdjacencySorted(editable, index, clazz);
    }

    public static <T extends LeadingMarginSpan> T getPara(Editable editable, int index,
            Class<T> clazz) {
        T span;
        // at the tail, take any span touching the end of the text
        if (index == editable.length()) {
            T[] spans = editable.getSpans(index, index, clazz);
            if (spans.length == 0) {
                span = null;
            } else {
                span = spans[0];
            }
        } else {
            span = getFirstSpanExludeAncepsAdjacencySorted(editable, index, clazz);
        }
        return span;
    }

    public static <T> T getFirstSpanExludeAncepsAdjacencySorted(Editable editable, int index,
            Class<T> clazz) {
        return getFirstSpanExludeAncepsAdjacencySorted(editable, index, index, clazz);
    }

    /**
     * Of the remaining spans, which are still sorted by end, this is the one ending first.
     */
    public static <T> T getFirstSpanExludeAncepsAdjacencySorted(Editable editable, int start,
            int end, Class<T> clazz) {
        T[] spans = getSpansExludeAncepsAdjacencySorted(editable, start, end, clazz);
        return spans.length == 0 ? null : spans[0];
    }

    public static <T> T getLastSpanExludeAncepsAdjacencySorted(Editable editable, int index,
            Class<T> clazz) {
        return getLastSpanExludeAncepsAdjacencySorted(editable, index, index, clazz);
    }

    // except left and right adjacency spans
    public static <T> T getLastSpanExludeAncepsAdjacencySorted(Editable editable, int start,
            int end, Class<T> clazz) {
        // Of the remaining spans, which are still sorted by end, this is the one ending last.
        T[] spans = getSpansExludeAncepsAdjacencySorted(editable, start, end, clazz);
        return spans.length == 0 ? null : spans[spans.length - 1];
    }

    // except left and right adjacency spans
    public static <T> T[] getSpansExludeAncepsAdjacencySorted(Editable editable, int index,
            Class<T> clazz) {
        return getSpansExludeAncepsAdjacencySorted(editable, index, index, clazz);
    }

    // except left and right adjacency spans
    public static <T> T[] getSpansExludeAncepsAdjacencySorted(Editable editable, int start, int end,
            Class<T> clazz) {
        // Worked case: spans A [0,5) and B [5,9), index 5. getSpans returns both, and sorting by
        // end puts A first. A's end of 5 is not past 5 and A is not empty, so it is trimmed. B
        // ends at 9 and stops the loop. B starts at 5, which is not past 5, so the result is [B].
        T[] spans = editable.getSpans(start, end, clazz);

        // sort as end asc, so that the left adjacency spans are in front
        Arrays.sort(spans, new SpanComparatorByEndAsc<T>(editable));

        // trim except adjacency spans each side .
        int i;
        int removeCountLeft = 0;
        // Because spans are sorted by end, every span ending at or before start sits in front, and
        // this loop counts them. A zero-length span lying exactly at start stops the loop and is
        // kept. Among spans ending at start, the ties sort by start, so such an empty span comes
        // after the others.
        for (i = 0; i < spans.length; i++) {
            int curSpanEnd = editable.getSpanEnd(spans[i]);
            if (curSpanEnd > start) {
                break;
            }
            if (curSpanEnd == start && editable.getSpanStart(spans[i]) == curSpanEnd) {
                break;
            }
            removeCountLeft++;
        }

        int removeCountRight = 0;
        // drop trailing spans that start after end
        for (i = spans.length - 1; i >= 0; i--) {
            if (editable.getSpanStart(spans[i]) > end) {
                removeCountRight++;
            } else {
                break;
            }
        }

        // If the two counts overlap, copyOfRange would get a from index past its to index and
        // throw, so an empty array of the same element type is returned instead.
        if (removeCountLeft + removeCountRight >= spans.length) {
            return Arrays.copyOfRange(spans, 0, 0);
        }
        return Arrays.copyOfRange(spans, removeCountLeft, spans.length - removeCountRight);
    }

    public static Object getPrevAdjacencySpan(Editable editable, Object span,
            IStyleable.StyleType styleType) {
        return getPrevAdjacencySpan(editable, span, SpanBuilder.getSpanClassType(styleType));
    }

    /**
     * A start of 0 has no text before it, and -1 means the span is not in editable; both give
     * null. Otherwise spans covering the character before are searched for one ending exactly at
     * curSpanStart. E.g. current [4,8) finds a neighbor [0,4) but not [0,6).
     */
    public static <T> T getPrevAdjacencySpan(Editable editable, Object span, Class<T> clazz) {
        int curSpanStart = editable.getSpanStart(span);
        if (curSpanStart <= 0) {
            return null;
        }

        T[] prevListSpans = editable.getSpans(curSpanStart - 1, curSpanStart - 1, clazz);
        if (prevListSpans.length == 0) {
            return null;
        }

        for (int i = 0; i < prevListSpans.length; i++) {
            T prevListSpan = prevListSpans[i];
            int prevSpanEnd = editable.getSpanEnd(prevListSpan);
            if (prevSpanEnd == curSpanStart) {
                return prevListSpan;
            }
        }
        return null;
    }

    public static Object getNextAdjacencySpan(Editable editable, Object span, IStyleable.StyleType styleType) {
        return getNextAdjacencySpan(editable, span, SpanBuilder.getSpanClassType(styleType));
    }

    /**
     * Checks spans touching curSpanEnd for one that starts there; the first match in getSpans
     * order is returned, or null.
     */
    public static <T> T getNextAdjacencySpan(Editable editable, Object span, Class<T> clazz) {
        int curSpanEnd = editable.getSpanEnd(span);
        T[] nextListSpans = editable.getSpans(curSpanEnd, curSpanEnd, clazz);
        for (int i = 0; i < nextListSpans.length; i++) {
            T nextListSpan = nextListSpans[i];
            int nextSpanStart = editable.getSpanStart(nextListSpan);
            if (nextSpanStart == curSpanEnd) {
                return nextListSpan;
            }
        }
        return null;
    }

    /**
     * Returns the same array it was given, so callers can see what was removed.
     */
    public static Object[] removeSpans(Editable editable, Object[] spans) {
        for (Object span : spans) {
            editable.removeSpan(span);
        }

        return spans;
    }

    public static Object[] removeSpans(Editable editable, int start, int end, Class<?> clazz) {
        Object[] spans = editable.getSpans(start, end, clazz);
        return removeSpans(editable, spans);
    }

    // not care about adjacency span
    public static Object[] removeSpansExludeAncepsAdjacencySorted(Editable editable, int start,
            int end, Class<?> clazz) {
        // Uses the exclusion lookup, so a span that only ends at start is not removed.
        Object[] spans = SpanHelper.getSpansExludeAncepsAdjacencySorted(editable, start, end, clazz);
        return removeSpans(editable, spans);
    }

    /**
     * Example: span [2,10), index 6. With leftOrRight true, the original becomes [2,6) and a new
     * span of the same style covers [6,10). With false, they become [2,7) and [7,10), so the
     * character at index stays on the left. Returns null when no span is found at index.
     */
    public static Object split(Editable editable, int index, Class<?> clazz, boolean leftOrRight) {

        Object originSpan = SpanHelper.getSpan(editable, index, clazz);
        if (originSpan == null) {
            return null;
        }

        int originSpanStart = editable.getSpanStart(originSpan);
        int originSpanEnd = editable.getSpanEnd(originSpan);
        int originSpanFlags = editable.getSpanFlags(originSpan);

        // span at origin position(between [originSpanStart,index))
        editable.removeSpan(originSpan);
        // The original object and its flags are kept; only its end moves to the split point.
        editable.setSpan(originSpan, originSpanStart, (leftOrRight) ? index : index + 1,
                originSpanFlags);

        // splited span at (leftOrRight? between[index,originSpanEnd):between[index+1,originSpanEnd))
        int splitedSpanStart = leftOrRight ? index : index + 1;

        Style originStyle = SpanBuilder.getStyle(originSpan);
        Object splitedSpan = SpanBuilder.build(originStyle);
        // The new right part is always EXCLUSIVE_INCLUSIVE, whatever flags the original had, and
        // it is what split returns.
        editable.setSpan(splitedSpan, splitedSpanStart, originSpanEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return splitedSpan;
    }

    /**
     * applies a new span with the style of @span over [start, end), splitting spans of the same
     * class that cross the bounds and removing those inside, so that only one span covers the range
     */
    public static Object applySpan(Editable editable, Object span, int start, int end) {

        int tailIndex = editable.length();
        // There is nothing to cover on empty text or when start is the text length, so null is
        // returned and no span is set.
        if (tailIndex == 0 || start == tailIndex) {
            return null;
        }

        // pre-split
        Object preSplitedSpan = SpanHelper.getSpan(editable, start, span.getClass());
        // getSpan at start prefers the span beginning at start, and only a span that begins before
        // start is cut, so the left part of this split is never empty.
        if (preSplitedSpan != null && editable.getSpanStart(preSplitedSpan) < start) {
            SpanHelper.split(editable, start, span.getClass(), true);
        }

        Object postSplitedSpan = SpanHelper.getSpan(editable, end, span.getClass());
        // Likewise, a span running past end is cut at end, and its outside part from end to the
        // old end stays in place.
        if (postSplitedSpan != null && editable.getSpanEnd(postSplitedSpan) > end) {
            SpanHelper.split(editable, end, span.getClass(), true);
        }

        // 清除中间的，任何样式段，确保接下来的newSpan可以正常添加；
        removeSpans(editable, start, end, span.getClass());

        // create or merge,最终总会只有一个span
        Object mergedStyleSpan = SpanBuilder.build(SpanBuilder.getStyle(span));
        // The same flag as the split parts: typing at the end extends the span, typing at its
        // start does not.
        editable.setSpan(mergedStyleSpan, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // Returns the newly built span; the span argument supplies only class and style. Example:
        // one span of the class over [0,10), apply over [4,8). The pre-split gives [0,4) and
        // [4,10), and the post-split turns the latter into [4,8) and [8,10). Clearing removes
        // [4,8), and a fresh span is set there, leaving [0,4), [4,8) and [8,10).
        return mergedStyleSpan;
    }

    /**
     * Joins the span at index with the span ending where it starts. With the flag set, it merges
     * only when SpanBuilder reports that the neighbor's style type and arguments match. applySpan
     * rebuilds the result over [prev start, cur end) with the current span's style, e.g. prev
     * [0,4) and cur [4,8) become one span [0,8). Returns null when nothing merged.
     */
    public static Object mergePrev(Editable editable, int index, Class<?> spanClazz,
            boolean onlyMergeIfStyleTypeAndArgumentsMatched) {
        Object curSpan = getSpan(editable, index, spanClazz);
        if (curSpan == null) {
            return null;
        }

        Object prevSpan = getPrevAdjacencySpan(editable, curSpan, spanClazz);
        if (prevSpan == null) {
            return null;
        }
        
        Style curStyle = SpanBuilder.getStyle(curSpan);
        if (onlyMergeIfStyleTypeAndArgumentsMatched) {
            if (!SpanBuilder.isStyleTypeAndArgumentsMatched(curStyle, prevSpan)) {
                return null;
            }
        }

        // merge
        return applySpan(editable, curSpan, editable.getSpanStart(prevSpan),
                editable.getSpanEnd(curSpan));
    }

    /**
     * Mirror of mergePrev toward the span starting where the current one ends, e.g. cur [4,8) and
     * next [8,12) become [4,12) with cur's style.
     */
    public static Object mergeNext(Editable editable, int index, Class<?> spanClazz,
            boolean onlyMergeIfStyleTypeAndArgumentsMatched) {
        Object curSpan = getSpan(editable, index, spanClazz);
        if (curSpan == null) {
            return null;
        }

        Object nextSpan = getNextAdjacencySpan(editable, curSpan, spanClazz);
        if (nextSpan == null) {
            return null;
        }

        Style curStyle = SpanBuilder.getStyle(curSpan);
        if (onlyMergeIfStyleTypeAndArgumentsMatched) {
            if (!SpanBuilder.isStyleTypeAndArgumentsMatched(curStyle, nextSpan)) {
                return null;
            }
        }

        // merge
        return applySpan(editable, curSpan, editable.getSpanStart(curSpan),
                editable.getSpanEnd(nextSpan));
    }

    /**
     * Both merges run in order, and mergeNext looks up the span at index again, so it works on the
     * span made by mergePrev when there is one. The previous-side result is returned if present,
     * else the next-side result.
     */
    public static Object mergeAnceps(Editable editable, int index, Class<?> spanClazz,
            boolean onlyMergeIfStyleTypeAndArgumentsMatched) {
        Object curSpan = getSpan(editable, index, spanClazz);
        if (curSpan == null) {
            return null;
        }

        Object mergedSpanPrev = mergePrev(editable, index, spanClazz,
                onlyMergeIfStyleTypeAndArgumentsMatched);
        Object mergedSpanlNext = mergeNext(editable, index, spanClazz,
                onlyMergeIfStyleTypeAndArgumentsMatched);

        return mergedSpanPrev != null ? mergedSpanPrev : mergedSpanlNext;
    }

    // 打印span的结构到一个spannable中
    public static SpannableStringBuilder debugGetStructureDescription(Spanned spannable) {
        return debugGetStructureDescription(spannable, 0, spannable.length());
    }

    /**
     * Writes one line per span of any type overlapping the range, in the form SimpleName(start,
     * end, FLAGS).
     */
    public static SpannableStringBuilder debugGetStructureDescription(Spanned spannable, int start,
            int end) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        Object[] spans = spannable.getSpans(start, end, Object.class);
        for (Object span : spans) {
            sb.append(span.getClass().getSimpleName());
            // 打印SpanStart位置
            int spanStart = spannable.getSpanStart(span);
            sb.append("(");
            sb.append(String.valueOf(spanStart));
            sb.append(", ");
            // 打印spanEnd位置
            int spanEnd = spannable.getSpanEnd(span);
            sb.append(String.valueOf(spanEnd));
            sb.append(", ");
            // 打印spanFlags
            int spanFlags = spannable.getSpanFlags(span);
            sb.append(debugSpanFlagsToString(spanFlags));
            sb.append(")");
            sb.append("\n");
        }
        return sb;
    }

    private static String debugSpanFlagsToString(int spanFlags) {
        // Only the point/mark bits are decoded, and the higher flag bits are masked off. Spans set
        // by split and applySpan use SPAN_EXCLUSIVE_INCLUSIVE, which equals SPAN_POINT_MARK and so
        // shows as "PM".
        int expandMask = spanFlags & Spanned.SPAN_POINT_MARK_MASK;
        if (expandMask == Spanned.SPAN_PARAGRAPH) {
            return "PAR";
        } else if (expandMask == Spanned.SPAN_MARK_POINT) {
            return "MP";
        } else if (expandMask == Spanned.SPAN_MARK_MARK) {
            return "MM";
        } else if (expandMask == Spanned.SPAN_POINT_MARK) {
            return "PM";
        } else if (expandMask == Spanned.SPAN_POINT_POINT) {
            return "PP";
        } else {
            return "UNKNOWN";
        }
    }

    /**
     * Span offsets are bounded by the text length, so subtracting them cannot overflow; the same
     * holds for the three comparators below.
     */
    private static class SpanComparatorByStartAsc<T> implements Comparator<T> {
        private Spanned mSpanned;

        public SpanComparatorByStartAsc(Spanned spanned) {
            mSpanned = spanned;
        }

        @Override
        public int compare(T span1, T span2) {
            int span1Start = mSpanned.getSpanStart(span1);
            int span2Start = mSpanned.getSpanStart(span2);
            int cmp = span1Start - span2Start;
            if (cmp == 0) {
                // same start: order by end
                int span1End = mSpanned.getSpanEnd(span1);
                int span2End = mSpanned.getSpanEnd(span2);
                // sort asc
                cmp = span1End - span2End;
            }
            return cmp;
        }
    }

    /**
     * Latest start first; when starts are equal, the span with the larger end comes first.
     */
    private static class SpanComparatorByStartDsc<T> implements Comparator<T> {
        private Spanned mSpanned;

        public SpanComparatorByStartDsc(Spanned spanned) {
            mSpanned = spanned;
        }

        @Override
        public int compare(T span1, T span2) {
            int span1Start = mSpanned.getSpanStart(span1);
            int span2Start = mSpanned.getSpanStart(span2);
            int cmp = span2Start - span1Start;
            if (cmp == 0) {
                // same start: order by end
                int span1End = mSpanned.getSpanEnd(span1);
                int span2End = mSpanned.getSpanEnd(span2);
                cmp = span2End - span1End;
            }
            return cmp;
        }
    }

    /**
     * Used by the exclusion lookup so that spans ending before a point come first; equal ends fall
     * back to ascending start.
     */
    private static class SpanComparatorByEndAsc<T> implements Comparator<T> {
        private Spanned mSpanned;

        public SpanComparatorByEndAsc(Spanned spanned) {
            mSpanned = spanned;
        }

        @Override
        public int compare(T span1, T span2) {
            int span1End = mSpanned.getSpanEnd(span1);
            int span2End = mSpanned.getSpanEnd(span2);
            int cmp = span1End - span2End;
            if (cmp == 0) {
                // same end: order by start
                int span1Start = mSpanned.getSpanStart(span1);
                int span2Start = mSpanned.getSpanStart(span2);
                cmp = span1Start - span2Start;
            }
            return cmp;
        }
    }

    /**
     * Latest end first; when ends are equal, the later start comes first.
     */
    private static class SpanComparatorByEndDsc<T> implements Comparator<T> {
        private Spanned mSpanned;

        public SpanComparatorByEndDsc(Spanned spanned) {
            mSpanned = spanned;
        }

        @Override
        public int compare(T span1, T span2) {
            int span1End = mSpanned.getSpanEnd(span1);
            int span2End = mSpanned.getSpanEnd(span2);
            int cmp = span2End - span1End;
            if (cmp == 0) {
                // same end: order by start
                int span1Start = mSpanned.getSpanStart(span1);
                int span2Start = mSpanned.getSpanStart(span2);
                cmp = span2Start - span1Start;
            }
            return cmp;
        }
    }
}
