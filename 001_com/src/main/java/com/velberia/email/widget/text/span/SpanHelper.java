/*
 * Static helpers that look up, sort, remove, split and merge spans on an Android Editable. Most
 * lookups go through getSpansExludeAncepsAdjacencySorted, which sorts by end offset and trims
 * spans that only touch the queried point, so getSpan returns a span that covers the index or
 * starts there. split, applySpan and the merge methods build on that lookup. applySpan splits a
 * same-class span that crosses either boundary, removes the spans in the range and attaches a
 * fresh span built through SpanBuilder from the given span's style. mergePrev and mergeNext find a
 * neighbour that ends or starts exactly at the span's edge and call applySpan over the combined
 * range.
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
 * Helpers for querying, splitting and merging spans of an Editable.
 */
public class SpanHelper {

    /**
     * The class has only static members, so the private constructor keeps callers from creating
     * instances.
     */
    private SpanHelper() {
        // do nothing
    }

    /**
     * Helps to get start position of a given span. If does not exists, return -1.
     */
    public static int getSpanIndex(Editable text, Object span) {
        return text.getSpanStart(span);
    }

    /**
     * Helps to get the first span.
     */
    public static <T> T getFirstSpan(Editable text, int start, int end, Class<T> type) {
        T res = null;
        
        T[] spans = getSpans(text, start, end, type);
        if (spans.length == 0) {
            res = null;
        } else {
            // Ascending start order, with ties broken by the smaller end, makes spans[0] the
            // earliest-starting span; with [3,9) and [3,5), the result is [3,5). When nothing of
            // the type lies in the range, the method returns null.
            sortSpansAscByStart(text, spans);
            res = spans[0];
        }
        
        return res;
    }

    /**
     * Helps to get the last span.
     */
    public static <T> T getLastSpan(Editable text, int start, int end, Class<T> type) {
        T res = null;
        
        T[] spans = getSpans(text, start, end, type);
        if (spans.length == 0) {
            res = null;
        } else {
            // Descending start order puts the latest-starting span first, and on a tie the one
            // that ends later wins; with [3,5) and [3,9), the result is [3,9).
            sortSpansDscByStart(text, spans);
            res = spans[0];
        }
        
        return res;
    }

    /**
     * Helps to get span list ranged in [start, end).
     */
    public static <T> T[] getSpans(Editable text, int start, int end, Class<T> cls) {
        return text.getSpans(start, end, cls);
    }

    public static <T> void sortSpansAscByStart(Spanned spanned, T[] spans) {
        Arrays.sort(spans, new StartAscComparator(spanned));
    }

    public static <T> void sortSpansDscByStart(Spanned spanned, T[] spans) {
        Arrays.sort(spans, new StartDscComparator(spanned));
    }

    public static <T> void sortSpansAscByEnd(Spanned spanned, T[] spans) {
        Arrays.sort(spans, new EndAscComparator(spanned));
    }

    public static <T> void sortSpansDscByEnd(Spanned spanned, T[] spans) {
        Arrays.sort(spans, new EndDscComparator(spanned));
    }

    /**
     * Each comparison reads offsets from spanned when it runs, so every sorted span must be
     * attached to spanned and must not move during the sort.
     */
    private static class StartAscComparator<T> implements Comparator<T> {
        private Spanned spanned;

        public StartAscComparator(Spanned spanned) {
            this.spanned = spanned;
        }

        @Override
        public int compare(T lhs, T rhs) {
            int res = spanned.getSpanStart(lhs) - spanned.getSpanStart(rhs);
            if (res == 0) {
                res = spanned.getSpanEnd(lhs) - spanned.getSpanEnd(rhs);
            }

            return res;
        }

    }

    /**
     * This is the exact reverse of StartAscComparator: the later start comes first, and on equal
     * starts the later end comes first.
     */
    private static class StartDscComparator<T> implements Comparator<T> {
        private Spanned spanned;

        public StartDscComparator(Spanned spanned) {
            this.spanned = spanned;
        }

        @Override
        public int compare(T lhs, T rhs) {
            int res = spanned.getSpanStart(rhs) - spanned.getSpanStart(lhs);
            if (res == 0) {
                res = spanned.getSpanEnd(rhs) - spanned.getSpanEnd(lhs);
            }

            return res;
        }

    }

    /**
     * This orders by end offset and then by start offset. getSpansExludeAncepsAdjacencySorted
     * depends on this order so that spans ending before the query form a prefix of the array.
     */
    private static class EndAscComparator<T> implements Comparator<T> {
        private Spanned spanned;

        public EndAscComparator(Spanned spanned) {
            this.spanned = spanned;
        }

        @Override
        public int compare(T lhs, T rhs) {
            int res = spanned.getSpanEnd(lhs) - spanned.getSpanEnd(rhs);
            if (res == 0) {
                res = spanned.getSpanStart(lhs) - spanned.getSpanStart(rhs);
            }

            return res;
        }

    }
    /**
     * This is the exact reverse of EndAscComparator: the later end comes first, and on equal ends
     * the later start comes first.
     */
    private static class EndDscComparator<T> implements Comparator<T> {
        private Spanned spanned;

        public EndDscComparator(Spanned spanned) {
            this.spanned = spanned;
        }

        @Override
        public int compare(T lhs, T rhs) {
            int res = spanned.getSpanEnd(rhs) - spanned.getSpanEnd(lhs);
            if (res == 0) {
                res = spanned.getSpanStart(rhs) - spanned.getSpanStart(lhs);
            }

            return res;
        }
    }

    /**
     * Helps to get the first span of the given type at a specific index,
     * leaving out spans that only touch the index from either side.
     */
    public static <T> T getSpan(Editable editable, int index, Class<T> cls) {
       // The index is used as a one-point range. With spans [0,5) and [5,9) and index 5, the
       // result is [5,9), because [0,5) only touches 5 from the left.
       return getFirstSpanExludeAncepsAdjacencySorted(editable, index, cls);
    }

    public static <T extends LeadingMarginSpan> T getPara(Editable editable, int index,  Class<T> cls) {
        T para = null;
        // At the very end of the text, the filtered lookup would drop a paragraph that ends there;
        // for example, [0,10) in a 10-character text is trimmed at index 10. The method therefore
        // falls back to a raw point query.
        if(index == editable.length()){
            final Object[] sps = editable.getSpans(index, index, cls);
            // This takes whatever getSpans returns first, with no sorting, and casts it unchecked
            // to T.
            para = (sps.length==0) ? null : (T)sps[0];
        }else{
            para = getFirstSpanExludeAncepsAdjacencySorted(editable, index, cls);
        }
        return para;
    }

    public static <T> T getFirstSpanExludeAncepsAdjacencySorted(Editable editable, int index, Class<T> cls) {
        return getFirstSpanExludeAncepsAdjacencySorted(editable, index, index, cls);
    }

    public static <T> T getFirstSpanExludeAncepsAdjacencySorted(Editable editable, int start, int end, Class<T> cls) {
        T res = null;
 
        T[] spans = getSpansExludeAncepsAdjacencySorted(editable, start, end, cls);
        if (spans.length != 0) {
            // Survivors are sorted by end, so the first one is the span with the smallest end,
            // with ties broken by the smaller start.
            res = spans[0];
        }
        
        return res;
    }

    public static <T> T getLastSpanExludeAncepsAdjacencySorted(Editable editable, int index, Class<T> cls) {
        return getLastSpanExludeAncepsAdjacencySorted(editable, index, index, cls);
    }

    public static <T> T getLastSpanExludeAncepsAdjacencySorted(Editable editable, int start, int end, Class<T> cls) {
        T res = null;
        
        T[] spans = getSpansExludeAncepsAdjacencySorted(editable, start, end, cls);
        if (spans.length != 0) {
            // The last survivor is the span with the largest end, with ties broken by the larger
            // start.
            res = spans[spans.length - 1];
        }
        
        return res;
    }

    public static <T> T[] getSpansExludeAncepsAdjacencySorted(Editable editable, int index, Class<T> cls) {
        return getSpansExludeAncepsAdjacencySorted(editable, index, index, cls);
     }

    /**
     * Point or range lookup that returns spans sorted by end and trims the spans at both ends that
     * only touch the range from outside. getSpans can report such spans for a point query.
     */
    public static <T> T[] getSpansExludeAncepsAdjacencySorted(Editable editable, int start, int end, Class<T> cls) {
        T[] spans = editable.getSpans(start, end, cls);
        
        // Sorting by end ascending makes the leading spans that end before start a contiguous
        // prefix, so one forward scan can count them.
        Arrays.sort(spans, new EndAscComparator(editable));
        
        int offStart = 0;
        for (int i = 0; i < spans.length; i++) {
            int spanEnd = editable.getSpanEnd(spans[i]);
            // A span is dropped if it ends before start, or if it ends exactly at start but is not
            // empty. Examples: [2,5) is dropped at start 5, but an empty [5,5) is kept. The scan
            // stops at the first span that is kept.
            if (!(spanEnd > start
                    || (spanEnd == start 
                    && editable.getSpanStart(spans[i]) == spanEnd))) {
                offStart++;
            } else {
                break;
            }
        }
        
        int offEnd = 0;
        for (int i = spans.length - 1; i >= 0; i--) {
            int spanStart = editable.getSpanStart(spans[i]);
            
            // Spans that begin after end are trimmed from the back. A span that starts exactly at
            // end is kept, so [5,9) survives a query at 5.
            if (spanStart > end) {
                offEnd++;
            } else {
                break;
            }
        }
        
        if (offStart + offEnd >= spans.length) {
            // Arrays.copyOfRange keeps the runtime component type of spans, so the empty result is
            // still a T[] and not an Object[].
            return Arrays.copyOfRange(spans, 0, 0);
        } else {
            return Arrays.copyOfRange(spans, offStart, spans.length - offEnd);
        }
        
     }

    /**
     * Get span's邻接span: the span of the given style type that ends where the given span starts.<br>
     * Returns null if there is none.
     */
    public static Object getPrevAdjacencySpan(Editable text, Object span, IStyleable.StyleType type) {
        // SpanBuilder maps the style type to its span class, and the lookup then proceeds by
        // class.
        return getPrevAdjacencySpan(text, span, SpanBuilder.getSpanClassType(type));
    }
    
    /**
     * Get span's邻接span, but specified class type may NOT STYLE TYPE.<br>
     */
    public static <T> T getPrevAdjacencySpan(Editable text, Object span, Class<T> cls) {
        T res = null;
        
        int index = text.getSpanStart(span);
        // When the start is 0, nothing can precede the span. A start of -1, which is what a
        // detached span reports, also ends here.
        if (index <= 0) {
            res = null;
        } else {
            // The query is made at the character before the span, and only a span ending exactly
            // at the span's start counts. For a span at [4,9), the result could be [0,4) but not
            // [0,6).
            T[] ss = text.getSpans(index - 1, index - 1, cls);
            if (ss.length == 0) {
                res = null;
            } else {
                for (int i = 0; i < ss.length; i++) {
                    T t = ss[i];
                    if (text.getSpanEnd(t) == index) {
                        res = t;
                        
                        break;
                    }
                }
            }
        }
        
        return res;
    }

    public static Object getNextAdjacencySpan(Editable text, Object span, IStyleable.StyleType type) {
        return getNextAdjacencySpan(text, span, SpanBuilder.getSpanClassType(type));
    }
    
    public static <T> T getNextAdjacencySpan(Editable text, Object span, Class<T> cls) {
        T res = null;
        
        // This mirrors getPrevAdjacencySpan: it queries at the span's end and takes the first span
        // of cls that starts exactly there.
        int index = text.getSpanEnd(span);
        T[] ss = text.getSpans(index, index, cls);
        for (int i = 0; i < ss.length; i++) {
            T t = ss[i];
            if (text.getSpanStart(t) == index) {
                res = t;
                
                break;
            }
        }
        
        return res;
    }

    /**
     * The same array is returned so that callers can still see which spans were detached.
     */
    public static Object[] removeSpans(Editable editable, Object[] spans) {
        for (Object span : spans) {
            editable.removeSpan(span);
        }
        
        return spans;
    }

    public static Object[] removeSpans(Editable editable, final int start, final int end, Class<?> cls) {
        // This removes every span that getSpans reports for the range, with no filtering of spans
        // that only touch its edges.
        Object[] spans = editable.getSpans(start, end, cls);

        return removeSpans(editable, spans);
    }

    public static Object[] removeSpansExludeAncepsAdjacencySorted(Editable editable, final int start, final int end, Class<?> cls) {
        Object[] spans = getSpansExludeAncepsAdjacencySorted(editable, start, end, cls);

        return removeSpans(editable, spans);
    }

    /**
     * Split the specified range span to two.<br>
     * IN[split位置index, 保留的span类型cls, 前一半是否保留front]<br>
     * OUT[完成分割后的第二个span、如果不存在该类型则返回null]<br>
     */
    public static Object split(Editable editable, int index, Class<?> cls, boolean front) {
        Object splited = null;
        
        // Returns null when no span of cls covers or starts at index; in that case the text is
        // left unchanged.
        Object span = getSpan(editable, index, cls);
        if (span == null) {
            splited = null;
        } else {
            // find ranged then split.
            final int start = editable.getSpanStart(span);
            final int end = editable.getSpanEnd(span);
            final int flags = editable.getSpanFlags(span);
            editable.removeSpan(span);
            // The original span keeps its flags and is re-attached over the first half. For [2,8)
            // split at 5, front=true gives [2,5) and [5,8), and front=false gives [2,6) and [6,8).
            editable.setSpan(span,
                             start,
                             front ? index : index + 1,
                             flags);
            
            final int preserve = front ? index : index + 1;
            // The second half is a new span built from the original span's style, and it is always
            // set with SPAN_EXCLUSIVE_INCLUSIVE, whatever the original flags were.
            splited = SpanBuilder.build(SpanBuilder.getStyle(span));
            editable.setSpan(splited,
                             preserve,
                             end,
                             Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        
        return splited;
    }

    /**
     * Apply <span style="S">.<br>
     */
    public static Object applySpan(Editable editable, Object s, int start, int end) {
        Object span = null;
        
        // An empty text, or a start at the text end, makes the method return null without changing
        // anything.
        if (editable.length() != 0 && start != editable.length()) {
            // 1. split before then 2. split after.
            final int cStart = start;
            Object lss = getSpan(editable, cStart, s.getClass());
            if (lss == null) {
            } else {
                // Only a span that starts before the new range is split. This leaves its head
                // outside the range; for example, [0,10) with start 3 becomes [0,3) and [3,10).
                if (editable.getSpanStart(lss) < cStart) {
                    split(editable, cStart, s.getClass(), true);
                }
            }
            
            final int cEnd = end;
            Object rss = getSpan(editable, cEnd, s.getClass());
            if (rss == null) {
            } else {
                // A span that runs past the new end is split at that end. Continuing the example
                // with end 6, the piece [3,10) becomes [3,6) and [6,10).
                if (editable.getSpanEnd(rss) > cEnd) {
                    split(editable, cEnd, s.getClass(), true);
                }
            }

            // 3. apply new <span style="S">.
            removeSpans(editable, start, end, s.getClass());
            // s itself is never attached. A new span of the same style is built and placed over
            // [start, end) after the same-class spans in the range are removed.
            span = SpanBuilder.build(SpanBuilder.getStyle(s));
            editable.setSpan(span,
                             start,
                             end,
                             Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        
        return span;
    }

    /**
     * Joins the span found at index with a same-class span that ends exactly where it starts. When
     * withStyle is true, their style types and arguments must also match. The method returns the
     * replacement span, or null when no merge happens.
     */
    public static Object mergePrev(Editable editable, int index, Class<?> cls, boolean withStyle) {
        Object res = null;
        
        Object span = getSpan(editable, index, cls);
        if (span == null) {
        } else {
            Object pre = getPrevAdjacencySpan(editable, span, cls);
            if (pre == null) {
            } else {
                boolean matchType = true;
                Style style = SpanBuilder.getStyle(span);
                
                if (withStyle) {
                    matchType = SpanBuilder.isStyleTypeAndArgumentsMatched(style, pre);
                }
                
                if (matchType) {
                    // applySpan replaces both spans with one new span built from the span's style;
                    // for example, a span at [0,4) and one at [4,9) become one span at [0,9).
                    res = applySpan(editable, span, editable.getSpanStart(pre), editable.getSpanEnd(span));
                    
                }
            }
        }
        
        return res;
    }

    /**
     * Mirror of mergePrev, using the neighbour that starts where the span ends.
     */
    public static Object mergeNext(Editable editable, int index, Class<?> cls, boolean withStyle) {
        Object res = null;
        
        Object span = getSpan(editable, index, cls);
        if (span == null) {
        } else {
            Object next = getNextAdjacencySpan(editable, span, cls);
            if (next == null) {
            } else {
                boolean matchType = true;
                Style style = SpanBuilder.getStyle(span);
                
                if (withStyle) {
                    matchType = SpanBuilder.isStyleTypeAndArgumentsMatched(style, next);
                }
                
                if (matchType) {
                    // The merged range runs from this span's start to the neighbour's end; for
                    // example, a span at [2,5) and one at [5,8) give [2,8).
                    res = applySpan(editable, span, editable.getSpanStart(span), editable.getSpanEnd(next));
                }
            }
        }
        
        return res;
    }

    /**
     * Tries a merge on both sides and returns mergePrev's result when it merged; otherwise it
     * returns mergeNext's result, or null.
     */
    public static Object mergeAnceps(Editable editable, int index, Class<?> cls, boolean withStyle) {
        Object res = null;
        Object span = getSpan(editable, index, cls);
        if (span == null) {
        } else {
            Object prev = mergePrev(editable, index, cls, withStyle);
            // mergeNext looks up the span at index again, so it sees the span that mergePrev may
            // have just attached.
            Object next = mergeNext(editable, index, cls, withStyle);
            
            if (prev == null) {
                res = next;
            } else {
                res = prev;
            }
        }
            
        return res;
    }

    public static SpannableStringBuilder debugGetStructureDescription(Spanned spanned) {
        return debugGetStructureDescription(spanned, 0, spanned.length());
    }
    

    /**
     * Writes one line per span of any type in the range, as ClassName(start, end, FLAGS), which is
     * useful for inspecting span layout.
     */
    public static SpannableStringBuilder debugGetStructureDescription(Spanned spanned, int start, int end) {
        SpannableStringBuilder res = new SpannableStringBuilder();
        
        Object[] objSpans = spanned.getSpans(start, end, Object.class);
        
        for (Object object : objSpans) {
            res.append(object.getClass().getSimpleName());
            final int spanStart = spanned.getSpanStart(object);
            res
            .append("(")
            .append(String.valueOf(spanStart))
            .append(", ")
            .append(String.valueOf(spanned.getSpanEnd(object)))
            .append(", ")
            .append(describeSpanFlags(spanned.getSpanFlags(object)))
            .append(")");
            res.append("\n");
        }
        
        return res;
    }

    private static String describeSpanFlags(int flags) {
        // Only the point/mark bits are compared. Because SPAN_EXCLUSIVE_INCLUSIVE has the same
        // value as SPAN_POINT_POINT, spans set by split and applySpan are printed as PP.
        flags = flags & Spanned.SPAN_POINT_MARK_MASK;
        return flags == Spanned.SPAN_PARAGRAPH ? "PAR"
                : flags == Spanned.SPAN_MARK_POINT ? "MP"
                : flags == Spanned.SPAN_MARK_MARK ? "MM"
                : flags == Spanned.SPAN_POINT_MARK ? "PM"
                : flags == Spanned.SPAN_POINT_POINT ? "PP"
                : "UNKNOWN";
    }

}
