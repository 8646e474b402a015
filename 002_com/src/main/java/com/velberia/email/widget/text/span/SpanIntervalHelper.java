/*
 * Classifies how a comparison interval sits relative to a base interval, and from that builds the
 * difference and the union of the two. getInterval reads a span's start and end from an Editable
 * into a SpanInterval. getRelation compares the endpoints and returns a RelationType. Both
 * substract and add call getRelation first, then build their result array from a switch on that
 * type. Results are new SpanInterval objects made from the input endpoints. An invalid comparison
 * interval gives UNKNOWN, and both operations then return the base interval unchanged.
 */
package com.velberia.email.widget.text.span;

import android.text.Editable;

import com.velberia.email.widget.text.span.SpanInterval.RelationType;

/**
 * Span闭区间工具类
 */
public class SpanIntervalHelper {

    /**
     * 获得编辑框指定标签的闭区间
     * 
     * @param text 当前编辑框内容
     * @param span 标签对象
     * @return 闭区间
     */
    public static SpanInterval getInterval(Editable text, Object span) {
        // For a span that is not attached to the text, Editable reports -1 for both ends, and the
        // interval is built from those values without any check here.
        int start = text.getSpanStart(span);
        int end = text.getSpanEnd(span);
        SpanInterval interval = new SpanInterval(start, end);
        return interval;
    }

    /**
     * 求两个区间的关系
     * 
     * @param interStatic 基准区间
     * @param interDynamic 比较区间
     * @return 区间关系
     */
    public static RelationType getRelation(SpanInterval interStatic, SpanInterval interDynamic) {

        RelationType type = null;

        // Only the comparison interval is validated; the base interval is used as given.
        if (!interDynamic.isValid()) {
            type = RelationType.UNKNOWN;
            return type;
        }

        int startStatic = interStatic.start;
        int endStatic = interStatic.end;

        int startDynamic = interDynamic.start;
        int endDynamic = interDynamic.end;

        // The outer branch compares the starts and the inner one compares the ends, so every
        // ordering of endpoints sets a type. For example, base [2,8] with comparison [2,5] gives
        // CONTAINING, while a comparison that isEmpty reports as empty gives LEFT_ADJACENCY
        // instead.
        if (startStatic == startDynamic) {

            if (endStatic == endDynamic) {

                type = RelationType.EQUAL;

            } else if (endStatic > endDynamic) {

                type = interDynamic.isEmpty() ? RelationType.LEFT_ADJACENCY
                        : RelationType.CONTAINING;

            } else if (endStatic < endDynamic) {

                type = RelationType.BELONGTO;

            }

        } else if (startStatic > startDynamic) {

            // Here the comparison starts earlier, so ending at or past the base end means it
            // covers the base (BELONGTO); otherwise its end decides between touching, overlapping
            // and lying wholly to the left.
            if (endStatic == endDynamic) {

                type = RelationType.BELONGTO;

            } else if (endStatic > endDynamic) {

                // For example, base [5,9] with comparison [1,5] is LEFT_ADJACENCY, with [1,7] it
                // is LEFT_INTERSECTION, and with [1,3] it is NONE_INTERSECTION.
                if (startStatic == endDynamic) {

                    type = RelationType.LEFT_ADJACENCY;

                } else if (startStatic < endDynamic) {

                    type = RelationType.LEFT_INTERSECTION;

                } else if (startStatic > endDynamic) {

                    type = RelationType.NONE_INTERSECTION;

                }

            } else if (endStatic < endDynamic) {

                type = RelationType.BELONGTO;

            }

        } else if (startStatic < startDynamic) {

            // Here the base starts first, so sharing the end means the base contains the
            // comparison, unless the comparison is empty, which counts as touching the base on its
            // right.
            if (endStatic == endDynamic) {

                type = interDynamic.isEmpty() ? RelationType.RIGHT_ADJACENCY
                        : RelationType.CONTAINING;

            } else if (endStatic > endDynamic) {

                type = RelationType.CONTAINING;

            } else if (endStatic < endDynamic) {

                // For example, base [2,6] with comparison [6,9] is RIGHT_ADJACENCY, with [8,9] it
                // is NONE_INTERSECTION, and with [4,9] it is RIGHT_INTERSECTION.
                if (endStatic == startDynamic) {

                    type = RelationType.RIGHT_ADJACENCY;

                } else if (endStatic < startDynamic) {

                    type = RelationType.NONE_INTERSECTION;

                } else if (endStatic > startDynamic) {

                    type = RelationType.RIGHT_INTERSECTION;

                }

            }
        }

        return type;
    }

    /**
     * 从基准区间中剔除与比较区间共有的区间
     * 
     * @param interStatic 基准区间
     * @param interDynamic 比较区间
     * @return 结果区间
     */
    @SuppressWarnings("incomplete-switch")
    public static SpanInterval[] substract(SpanInterval interStatic, SpanInterval interDynamic) {

        // Removing a covering or equal interval leaves nothing, so the result is an empty array.
        // Touching, disjoint and UNKNOWN cases return a copy of the base.
        RelationType type = getRelation(interStatic, interDynamic);
        SpanInterval[] intervals = null;

        switch (type) {

            case BELONGTO:
            case EQUAL:
                intervals = new SpanInterval[] {};
                break;

            case LEFT_ADJACENCY:
            case RIGHT_ADJACENCY:
            case NONE_INTERSECTION:
                intervals = new SpanInterval[] {
                        new SpanInterval(interStatic.start, interStatic.end)
                };
                break;

            // A contained comparison is cut out of the base: [2,9] minus [2,5] leaves [5,9], minus
            // [6,9] leaves [2,6], and minus [4,6] splits into [2,4] and [6,9].
            case CONTAINING:
                if (interStatic.start == interDynamic.start) {
                    intervals = new SpanInterval[] {
                            new SpanInterval(interDynamic.end, interStatic.end)
                    };
                } else if (interStatic.end == interDynamic.end) {
                    intervals = new SpanInterval[] {
                            new SpanInterval(interStatic.start, interDynamic.start)
                    };
                } else {
                    intervals = new SpanInterval[] {
                            new SpanInterval(interStatic.start, interDynamic.start),
                            new SpanInterval(interDynamic.end, interStatic.end)
                    };
                }

                break;

            // The dynamic interval covers the static one's left part, so what remains begins at
            // the overlap's end: static [4,9] minus [2,6] gives [6,9].
            case LEFT_INTERSECTION:
                intervals = new SpanInterval[] {
                        new SpanInterval(interDynamic.end, interStatic.end)
                };
                break;
            // This mirrors the left case: base [2,6] minus [4,9] keeps [2,4].
            case RIGHT_INTERSECTION:
                intervals = new SpanInterval[] {
                        new SpanInterval(interStatic.start, interDynamic.start)
                };
                break;
            case UNKNOWN:
                intervals = new SpanInterval[] {
                        new SpanInterval(interStatic.start, interStatic.end)
                };
                break;
        }

        return intervals;
    }

    /**
     * 将两个区间合并成一个区间
     * 
     * @param interStatic 基准区间
     * @param interDynamic 比较区间
     * @return 合并结果
     */
    @SuppressWarnings("incomplete-switch")
    public static SpanInterval[] add(SpanInterval interStatic, SpanInterval interDynamic) {

        // Touching or overlapping intervals merge into one that spans both: base [5,9] plus [1,7]
        // gives [1,9], and base [2,6] plus [6,9] gives [2,9]. Disjoint intervals come back as two
        // entries, with the base first.
        RelationType type = getRelation(interStatic, interDynamic);

        SpanInterval[] intervals = null;

        switch (type) {

            case CONTAINING:
            case EQUAL:

                intervals = new SpanInterval[] {
                        new SpanInterval(interStatic.start, interStatic.end)
                };

                break;
            case LEFT_ADJACENCY:
            case LEFT_INTERSECTION:

                intervals = new SpanInterval[] {
                        new SpanInterval(interDynamic.start, interStatic.end)
                };

                break;
            case RIGHT_ADJACENCY:
            case RIGHT_INTERSECTION:
                intervals = new SpanInterval[] {
                        new SpanInterval(interStatic.start, interDynamic.end)
                };
                break;
            // The comparison covers the base, so the comparison alone is the union.
            case BELONGTO:
                intervals = new SpanInterval[] {
                        new SpanInterval(interDynamic.start, interDynamic.end)
                };
                break;
            case NONE_INTERSECTION:
                intervals = new SpanInterval[] {
                        new SpanInterval(interStatic.start, interStatic.end),
                        new SpanInterval(interDynamic.start, interDynamic.end)
                };
                break;

            // An invalid comparison adds nothing, so only the base is returned.
            case UNKNOWN:
                intervals = new SpanInterval[] {
                        new SpanInterval(interStatic.start, interStatic.end)
                };
                break;
        }

        return intervals;
    }

}
