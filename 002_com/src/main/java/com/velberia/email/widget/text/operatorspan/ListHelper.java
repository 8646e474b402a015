/*
 * Static helpers that keep a list structure on an Editable. A ListSpan covers a whole list, each
 * paragraph inside it carries a ListItemSpan, and paragraphs outside lists carry
 * LeadingMarginSpan.Standard(0) spans. Queries find the list or item at a character index through
 * SpanHelper and SpanIntervalHelper. applyList is the central mutation: it splits lists at the
 * range edges, dissolves lists inside the range, then turns each paragraph span into a numbered,
 * styled item under a new ListSpan. removeList reverses that, while the merge methods and
 * recreateListItemsByNChar rebuild lists through applyList, and bullet styles come from the
 * character styles at each item's start.
 */
package com.velberia.email.widget.text.operatorspan;

import android.text.Editable;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.text.style.LeadingMarginSpan;

import com.velberia.email.widget.text.IStyleable;
import com.velberia.email.widget.text.Style;
import com.velberia.email.widget.text.helper.ParaHelper;
import com.velberia.email.widget.text.span.FontColorSpan;
import com.velberia.email.widget.text.span.FontSizeSpan;
import com.velberia.email.widget.text.span.ListItemSpan;
import com.velberia.email.widget.text.span.ListSpan;
import com.velberia.email.widget.text.span.ListType;
import com.velberia.email.widget.text.span.SpanBuilder;
import com.velberia.email.widget.text.span.SpanHelper;
import com.velberia.email.widget.text.span.SpanInterval;
import com.velberia.email.widget.text.span.SpanIntervalHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 进行列表操作类，提供帮助方法完成创建，删除列表
 */
public class ListHelper {
    /**
     * 是否存在制定index 的列表
     * @param editable
     * @param index
     * @return
     */
    public static boolean containList(Editable editable, int index) {
        ListSpan listSpan = getList(editable, index);
        return listSpan != null;
    }

    /**
     * 根据给定的index 返回一个列表，如果没有的话，反回null
     * @param editable
     * @param index
     * @return
     */
    public static ListSpan getList(Editable editable, int index) {
        // Every index-based lookup in this class goes through here, so whatever
        // SpanHelper.getFirstSpanExludeAncepsAdjacencySorted decides about spans touching index
        // decides which list all the other methods act on.
        ListSpan ret = SpanHelper.getFirstSpanExludeAncepsAdjacencySorted(editable, index, ListSpan.class);
        return ret;
    }

    /**
     * 返回给定范围之间的所有列表
     * @param editable
     * @param start
     * @param end
     * @return
     */
    public static ListSpan[] getLists(Editable editable, int start, int end) {
        ListSpan[] ret = SpanHelper.getSpansExludeAncepsAdjacencySorted(editable, start, end, ListSpan.class);
        return ret;
    }

    /**
     * 获得列表开始的位置
     * @param editable
     * @param listSpan
     * @return
     */
    public static int getListIndex(Editable editable, ListSpan listSpan) {
        // Editable.getSpanStart returns -1 when the span is not attached to this text, for example
        // after removeList has detached it.
        return editable.getSpanStart(listSpan);
    }

    /**
     * 获得给定index 的列表的上一个列表
     * @param editable
     * @param index
     * @return
     */
    public static ListSpan getPrevAdjacencyList(Editable editable, int index) {
        ListSpan ret = null;
        ListSpan listSpan = getList(editable, index);
        if (listSpan != null) {
            // The neighbour is only searched when index lies in a list, so null means either no
            // list at index or no adjacent ListSpan.
            ret = SpanHelper.getPrevAdjacencySpan(editable, listSpan, ListSpan.class);
        }
        return ret;
    }

    /**
     * 获得给定index 的列表的下一个列表
     * @param editable
     * @param index
     * @return
     */
    public static ListSpan getNextAdjacencyList(Editable editable, int index) {
        ListSpan ret = null;
        ListSpan listSpan = getList(editable, index);
        if (listSpan != null) {
            ret = SpanHelper.getNextAdjacencySpan(editable, listSpan, ListSpan.class);
        }
        return ret;
    }

    /**
     * 获得给定index 的列表的列表类型，如果index 没有处于列表中，返回ListType.NONE
     * @param editable
     * @param index
     * @return
     */
    public static ListType getListType(Editable editable, int index) {
        // Callers can compare against NONE instead of checking for null.
        ListType ret = ListType.NONE;
        ListSpan listSpan = getList(editable, index);
        if (listSpan != null) {
            ret = listSpan.getListType();
        }
        return ret;
    }

    /**
     * 获得列表中的第一个ListItemSpan，如果给定的index 不处于列表中，返回null
     * @param editable
     * @param index
     * @return
     */
    public static ListItemSpan getFisrtListItem(Editable editable, int index) {
        ListItemSpan ret = null;
        ListSpan listSpan = getList(editable, index);
        if (listSpan != null) {
            // The first item is found by querying at the list's own start offset rather than at
            // index, so any index inside the list gives the same item.
            int listSpanStart = editable.getSpanStart(listSpan);
            ret = SpanHelper.getFirstSpanExludeAncepsAdjacencySorted(editable, listSpanStart, ListItemSpan.class);
        }
        return ret;
    }

    /**
     * 获得给定index 的列表中的列表项个数，如果给定的index 不处于列表中，返回-1
     * @param editable
     * @param index
     * @return
     */
    public static int getListItemCount(Editable editable, int index) {
        // -1 keeps "index is not in a list" apart from a list that holds zero items.
        int ret = -1;
        ListSpan listSpan = getList(editable, index);
        if (listSpan != null) {
            int start = editable.getSpanStart(listSpan);
            int end = editable.getSpanEnd(listSpan);
            // The item count is the number of ListItemSpans reported inside the list's own bounds.
            ListItemSpan[] liSpans = SpanHelper.getSpansExludeAncepsAdjacencySorted(editable, start, end, ListItemSpan.class);
            ret = liSpans.length;
        }
        return ret;
    }

    /**
     * 获得给定的index 所在的列表项，如果给定的index 不处于列表中，返回null
     * @param editable
     * @param index
     * @return
     */
    public static ListItemSpan getListItem(Editable editable, int index) {
        ListItemSpan ret = null;
        // The item is looked up directly, without first finding the enclosing ListSpan.
        ListItemSpan liSpan = SpanHelper.getFirstSpanExludeAncepsAdjacencySorted(editable, index, ListItemSpan.class);
        if (liSpan != null) {
            ret = liSpan;
        }
        return ret;
    }

    /**
     * 获得给定index 所在的列表中的第number 个列表项，如果给定的index 不在一个列表中，或者不存在第number 个列表项，返回null
     * @param editable
     * @param index
     * @param number： 从0 开始计数
     * @return
     */
    public static ListItemSpan getListItem(Editable editable, int index,int number) {
        ListItemSpan ret = null;
        // A negative number skips the walk and returns null.
        if (number >= 0) {
            // Walks from the first item through adjacent ListItemSpans. For number 2 the loop
            // passes items at i=0 and i=1 and returns the third item. If the list is shorter,
            // getNextAdjacencySpan eventually yields null, the loop ends and null is returned.
            ListItemSpan liSpan = ListHelper.getFisrtListItem(editable, index);
            int i = 0;
            while (liSpan != null) {
                if (i == number) {
                    ret = liSpan;
                    break;
                }
                liSpan = SpanHelper.getNextAdjacencySpan(editable, liSpan, ListItemSpan.class);
                i++;
            }
        }
        return ret;
    }

    /**
     * 获得给定index 所在的列表中的所有列表项，如果index 不在列表中，返回空数组
     * @param editable
     * @param index
     * @return
     */
    public static ListItemSpan[] getListItems(Editable editable, int index) {
        ListItemSpan[] ret;
        ListSpan listSpan = getList(editable, index);
        if (listSpan == null) {
            ret = new ListItemSpan[0];
        } else {
            // Items are collected only within the list's interval, so items of neighbouring lists
            // are not included.
            SpanInterval listSpanInterval = SpanIntervalHelper.getInterval(editable, listSpan);
            ret = SpanHelper.getSpansExludeAncepsAdjacencySorted(editable, listSpanInterval.start, listSpanInterval.end, ListItemSpan.class);
        }
        return ret;
    }

    /**
     * 重新计算给定index 所在的列表，主要是重新编号
     * @param editable
     * @param index
     */
    public static void recalcList(Editable editable, int index) {
        ListSpan list = ListHelper.getList(editable, index);
        boolean needNumber = false;
        if (list != null) {
            // Only NUMBERED lists get visible numbers; every other type, including an index
            // outside any list, leaves needNumber false.
            if (list.getListType().equals(ListType.NUMBERED)) {
                needNumber = true;
            }
        }
        // Numbers are 1-based in item order: three items in a NUMBERED list become 1, 2, 3,
        // otherwise each gets -1. An index outside a list yields an empty array, so nothing
        // changes.
        ListItemSpan[] liSpans = getListItems(editable, index);
        for(int i=0;i<liSpans.length;i++) {
            if (needNumber)
                liSpans[i].setNumber(i + 1);
            else
                liSpans[i].setNumber(-1);
        }
    }

    /**
     * 当把{@link ListSpan} 全删除后，列表项需要按NChar方式重算，例如直接在列表最后插入 回车后，或者附加样式与周围不同后，要执行一次这个方法
     * @param editable
     * @param index
     */
    public static void recreateListItemsByNChar(Editable editable, int index) {
        ListSpan listSpan = getList(editable, index);
        // The bounds are read before removeList detaches the span, because afterwards getSpanStart
        // and getSpanEnd would return -1. The list type is still read from the detached object
        // afterwards.
        int liStart = editable.getSpanStart(listSpan);
        int liEnd = editable.getSpanEnd(listSpan);
        removeList(editable, index);
        // Paragraph spans are rebuilt over the old list range by ParaHelper.applyParaByNChar, and
        // applyList then turns those paragraphs back into items of a single list of the same type.
        ParaHelper.applyParaByNChar(editable, liStart, liEnd);
        applyList(editable, liStart, liEnd, listSpan.getListType());
    }

    /**
     * 更改列表类型，包括变换成无列表
     * @param editable
     * @param index
     * @param listType
     */
    public static void changeListType(Editable editable, int index, ListType listType) {
        ListSpan listSpan = getList(editable, index);
        if (listSpan != null) {
            // Only the type stored on the ListSpan changes; item numbers are left as they are, and
            // recalcList is what renumbers them.
            listSpan.setListType(listType);
        }
    }

    /**
     * 删除给定index 所在的列表
     * @param editable
     * @param index
     */
    public static void removeList(Editable editable, int index) {
        ListSpan listSpan = getList(editable, index);
        if (listSpan != null) {
            // Items are collected while the ListSpan is still attached, since getListItems locates
            // them through it.
            ListItemSpan[] liSpans = getListItems(editable, index);
            for (ListItemSpan liSpan : liSpans) {
                int start = editable.getSpanStart(liSpan);
                int end = editable.getSpanEnd(liSpan);
                // Each item is turned back into a plain paragraph span over the same range before
                // it is removed, so the text keeps its paragraph boundaries.
                editable.setSpan(new LeadingMarginSpan.Standard(0), start, end, Spanned.SPAN_PARAGRAPH);
                editable.removeSpan(liSpan);
            }
            editable.removeSpan(listSpan);
        }
    }

    /**
     * 删除给定范围内所有列表
     * @param editable
     * @param start
     * @param end
     */
    public static void removeLists(Editable editable, int start, int end) {
        ListSpan[] listSpans = null;
        // A caret at the very end of the text is handled with Editable.getSpans, which reports
        // spans ending at that point; every other range goes through the SpanHelper query.
        if (start == end && start == editable.length())
        {
            listSpans = editable.getSpans(start, start, ListSpan.class);
        } else {
            listSpans = SpanHelper.getSpansExludeAncepsAdjacencySorted(editable, start, end, ListSpan.class);
        }
        for (ListSpan listSpan : listSpans) {
            int listSpanStart = editable.getSpanStart(listSpan);
            // Each list is removed by its start offset, which removeList resolves back to that
            // same list.
            removeList(editable, listSpanStart);
        }
    }

    /**
     * 在给定范围内应用列表
     * <br>注意： {@link ListSpan} 与 {@link ListSpan} 不允许相交，Android： <span spanId="listSpan0">[<span spanId="listSpan1">][</span>]<span spanId="listSpan2">[</span>]<span spanId="listSpan3">[</span>]</span>
     * @param editable
     * @param start
     * @param end
     * @param listType
     * @return 返回创建的 {@link ListSpan}
     */
    public static ListSpan applyList(Editable editable, int start, int end, ListType listType) {
        ListSpan ret = null;
        // Empty text, or a start at the end of the text, returns null without changing anything.
        if (editable.length() != 0 && !(start == editable.length())) {

            ListSpan startList = getList(editable, start);
            // When start is inside a list, that list is split so the items before start stay a
            // separate list. includeInSplitted true puts the item at start into the right part,
            // which removeLists then dissolves.
            if (startList != null) {
                //end 为原来的位置，当end != start 的时候，end 是包左端点的，所以end 要减1，如果end == start ，那么只减上述的end 全为原来的值
                split(editable, start, true);   //Android： [][toJoinStart][]
            }
            // end is exclusive, so the last covered character is end - 1; a caret range (start ==
            // end) uses end itself. For start=3, end=6 the list at 5 is split after its item,
            // keeping later items as their own list.
            ListSpan endList = getList(editable, end > start ? end - 1 : end);
            if (endList != null) {
                split(editable, end > start ? end - 1 : end, false); //Android: [toJoinEnd][][] ， 要注意 toJoinStart 与 toJoinEnd 是同一个列表的情形
            }
            // After the splits, only list pieces inside the range remain here, and they are turned
            // back into paragraph spans so the new list can be built from paragraphs.
            removeLists(editable, start, end);
            ret = new ListSpan.ListSpanBuilder().setEvery(0).setListType(listType).create();

            //利用start， end 处的段落计算ListSpan 插入的下界与上界 InsertStart 与 InsertEnd
            LeadingMarginSpan.Standard firstParaSpan = SpanHelper.getPara(editable, start, LeadingMarginSpan.Standard.class);  //Android: toJoinStart
            int insertStart = editable.getSpanStart(firstParaSpan);

            LeadingMarginSpan.Standard lastParaSpan = SpanHelper.getPara(editable, start != end ? end - 1 : end, LeadingMarginSpan.Standard.class);  //Android: toJoinEnd
            int insertEnd = editable.getSpanEnd(lastParaSpan);

            // If either boundary paragraph cannot be found, its offset is -1; the method then
            // returns null and no ListSpan is attached.
            if (insertStart == -1 || insertEnd == -1) {
                ret = null;
            } else {
                editable.setSpan(ret, insertStart, insertEnd, Spanned.SPAN_PARAGRAPH);

                // Each paragraph span inside the list bounds becomes one ListItemSpan, numbered
                // i+1 in order and linked to the new ListSpan as its parent, and the paragraph
                // span is removed once the item replaces it.
                LeadingMarginSpan.Standard[] paraSpans = SpanHelper.getSpansExludeAncepsAdjacencySorted(editable, insertStart, insertEnd, LeadingMarginSpan.Standard.class);
                for (int i = 0; i < paraSpans.length; i++) {
                    LeadingMarginSpan.Standard paraSpan = paraSpans[i];
                    int paraSpanStart = editable.getSpanStart(paraSpan);
                    int paraSpanEnd = editable.getSpanEnd(paraSpan);

                    ListItemSpan liSpan = new ListItemSpan.ListItemSpanBuilder().setNumber(i + 1).setParent(ret).create();
                    editable.setSpan(liSpan, paraSpanStart, paraSpanEnd, Spanned.SPAN_PARAGRAPH);
                    // Bullet styling reads the item's start offset, so it runs only after setSpan
                    // has attached the item.
                    applyListItemBulletStyleByPos(editable, liSpan);
                    editable.removeSpan(paraSpan);
                }
            }
        }
        return ret;
    }

    /**
     * 将给定index 所在列表拆分称两个列表，如果index 不在列表中，什么也不做
     * @param editable
     * @param index
     * @param includeInSplitted 如果值为true，拆分时将index 所在的ListItemSpan 包括在拆分的右列表中
     * @return 返回拆分的右列表，如果什么也没有做，返回null
     */
    public static ListSpan split(Editable editable, int index, boolean includeInSplitted) {
        ListSpan splittedListSpan = null;
        ListSpan listSpan = getList(editable, index);
        if (listSpan != null) {
            // The interval is captured before the ListSpan is detached and re-attached, since the
            // original bounds are needed for both halves.
            SpanInterval listSpanInterval = SpanIntervalHelper.getInterval(editable, listSpan);
            ListItemSpan liSpan = SpanHelper.getPara(editable, index,ListItemSpan.class);
            int liSpanStart = editable.getSpanStart(liSpan);
            // Nothing happens when the split point is at a list edge. With includeInSplitted true,
            // an item that is first in the list would make the right part the whole list. With
            // false, an item that is last would leave the right part empty.
            if (includeInSplitted && liSpanStart == listSpanInterval.start) {
            } else {
                int liSpanEnd = editable.getSpanEnd(liSpan);
                if (includeInSplitted == false && liSpanEnd == listSpanInterval.end) {
                } else {
                    editable.removeSpan(listSpan);
                    // For a list [0,9) with items [0,3), [3,6), [6,9) and index 4,
                    // includeInSplitted true gives [0,3) and [3,9), and false gives [0,6) and
                    // [6,9).
                    int end = includeInSplitted ? liSpanStart : liSpanEnd;
                    // The original ListSpan object is re-attached over the left part, so
                    // references to it stay valid while a new span of the same type takes the
                    // right part.
                    editable.setSpan(listSpan, listSpanInterval.start, end, Spanned.SPAN_PARAGRAPH);

                    int start = includeInSplitted ? liSpanStart : liSpanEnd;
                    splittedListSpan = new ListSpan.ListSpanBuilder().setListType(listSpan.getListType()).create();
                    editable.setSpan(splittedListSpan, start, listSpanInterval.end, Spanned.SPAN_PARAGRAPH);
                    // Only the list that getList finds at liSpanEnd is renumbered; the other half
                    // keeps its existing item numbers.
                    recalcList(editable, liSpanEnd);
                }
            }
        }
        return splittedListSpan;
    }

    /**
     * 判断两个index 处的列表是否紧挨着，如果两个index 处的列表相同，返回false
     * @param editable
     * @param listOneIndex
     * @param listTwoIndex
     * @return
     */
    public static boolean isAjacency(Editable editable,int listOneIndex,int listTwoIndex) {
        ListSpan listOneSpan = getList(editable, listOneIndex);
        ListSpan listTwoSpan = getList(editable, listTwoIndex);
        // The result is true only when SpanIntervalHelper.getRelation reports LEFT_ADJACENCY
        // between the first and second list, so the same list or a list in the other order gives
        // false.
        SpanInterval listOneSpanInterval = SpanIntervalHelper.getInterval(editable, listOneSpan);
        SpanInterval listTwoSpanInterval = SpanIntervalHelper.getInterval(editable, listTwoSpan);
        SpanInterval.RelationType realationType = SpanIntervalHelper.getRelation(listOneSpanInterval, listTwoSpanInterval);
        return realationType.equals(SpanInterval.RelationType.LEFT_ADJACENCY);
    }

    /**
     * 当前列表前面存在与当前列表邻接的另一列表，连接两个列表，如果当前的index 不在列表中，或者前面不存在与当前列表邻接的另一列表，不做操作
     * @param editable
     * @param index
     * @param onlyMergeIfSameType 如果值为true，只有两列表的列表类型相同时才连接，连接后使用当前列表的列表类型
     * @return 连接后产生的新列表，如果不满足连接要求，返回null
     */
    public static ListSpan mergePrev(Editable editable, int index, boolean onlyMergeIfSameType) {
        ListSpan ret = null;
        ListSpan listSpan = getList(editable, index);
        if (listSpan != null) {
            ListSpan prevListSpan = SpanHelper.getPrevAdjacencySpan(editable, listSpan, ListSpan.class);
            if (prevListSpan != null) {
                ListType curListType = getListType(editable, index);
                int prevListIndex = getListIndex(editable, prevListSpan);
                ListType prevListType = getListType(editable, prevListIndex);
                // With the flag set and the types different, ret stays null and no merge happens.
                if (onlyMergeIfSameType && curListType.equals(prevListType) == false) {
                } else {
                    // The merge rebuilds both lists through applyList over the span from the
                    // previous list's start to the current list's end, using the current list's
                    // type. The result is a new ListSpan whose items are renumbered and restyled.
                    ret = applyList(editable,prevListIndex,editable.getSpanEnd(listSpan),curListType);
                }
            }
        }
        return ret;
    }

    /**
     * 当前列表后面存在与当前列表邻接的另一列表，连接两个列表，如果当前的index 不在列表中，或者后面不存在与当前列表邻接的另一列表，不做操作
     * @param editable
     * @param index
     * @param onlyMergeIfSameType 如果值为true，只有两列表的列表类型相同时才连接，连接后使用当前列表的列表类型
     * @return 连接后产生的新列表，如果不满足连接要求，返回null
     */
    public static ListSpan mergeNext(Editable editable, int index,boolean onlyMergeIfSameType) {
        ListSpan ret = null;
        ListSpan listSpan = getList(editable, index);
        if (listSpan != null) {
            ListSpan nextListSpan = SpanHelper.getNextAdjacencySpan(editable, listSpan, ListSpan.class);
            if (nextListSpan != null) {
                ListType curListType = getListType(editable, index);
                int nextListIndex = getListIndex(editable, nextListSpan);
                ListType nextListType = getListType(editable, nextListIndex);
                if (onlyMergeIfSameType && curListType.equals(nextListType) == false) {
                } else {
                    // This is the mirror of mergePrev: it spans from the current list's start to
                    // the next list's end, and the current type wins.
                    ret = applyList(editable, editable.getSpanStart(listSpan), editable.getSpanEnd(nextListSpan), curListType);
                }
            }
        }
        return ret;
    }

    /**
     * 先与前面邻接的列表连接，再与后面邻接的列表连接
     * <br>如果当前index 不在列表中，不做操作；前后都连接时，返回与前面连接的结果
     * @param editable
     * @param index
     * @param onlyMergeIfSameType 如果值为true，只有两列表的列表类型相同时才连接
     * @return 连接后产生的新列表，如果不满足连接要求，返回null
     */
    public static ListSpan mergeAnceps(Editable editable,int index,boolean onlyMergeIfSameType) {
        ListSpan ret = null;
        ListSpan listSpan = getList(editable, index);
        if (listSpan != null) {
            ListSpan mergedListSpanPrev = mergePrev(editable, index, onlyMergeIfSameType);
            // The same index is reused after mergePrev, so mergeNext looks up whichever list
            // covers it after the first merge.
            ListSpan mergedListSpanNext = mergeNext(editable, index, onlyMergeIfSameType);
            // When both merges happen, the result from mergePrev is returned.
            ret = mergedListSpanPrev != null ? mergedListSpanPrev : mergedListSpanNext;
        }
        return ret;
    }

    /**
     * 应用列表项的样式，根据列表项的环境
     * @param editable
     * @param start
     * @param end
     */
    public static void applyListItemBulletStyleByEnv(Editable editable, int start, int end) {
        ListItemSpan[] liSpans = editable.getSpans(start, end, ListItemSpan.class);
        if (liSpans != null) {
            for(int i=0;i<liSpans.length;i++) {
                //防止把在改变之前就已经不是列表了，同时落在了start，end
                int lstItemStart = editable.getSpanStart(liSpans[i]);
                // Editable.getSpans also reports items that begin before start and only overlap
                // the range; these are skipped so that only items starting inside the range are
                // restyled.
                if (lstItemStart >= start) {
                    applyListItemBulletStyleByPos(editable, liSpans[i]);
                }
            }
        }
    }

    /**
     * 应用列表项的样式，根据列表项的开始位置
     * @param editable
     * @param liSpan
     */
    public static void applyListItemBulletStyleByPos(Editable editable, ListItemSpan liSpan) {
        // Every bullet attribute is reset to its default first, so styles that are no longer
        // present at the item start get cleared.
        liSpan.setFontSize(FontSizeSpan.getDefaultFontSize());
        liSpan.setFontColor(FontColorSpan.getDefaultFontColor());
        liSpan.setFontItalic(false);
        liSpan.setFontBold(false);
        liSpan.setFontUnderline(false);

        int startIndex = editable.getSpanStart(liSpan);
        // An empty range at the item's start offset asks which character styles would apply to
        // text typed there, as getTextStylesByRange decides. Style types other than the five
        // handled below are ignored.
        Map<IStyleable.StyleType, Style> styles = ListHelper.getTextStylesByRange(editable,startIndex,startIndex, CharacterStyle.class);
        for (Style liStyle : styles.values()) {
            switch (liStyle.getType()) {
                case FONT_BOLD:
                    liSpan.setFontBold(true);
                    break;
                case FONT_UNDERLINE:
                    liSpan.setFontUnderline(true);
                    break;
                case FONT_ITALIC:
                    liSpan.setFontItalic(true);
                    break;
                case FONT_COLOR:
                    // For colour and size, the main argument of the Style is cast to Integer.
                    liSpan.setFontColor((Integer)liStyle.getMainArgument());
                    break;
                case FONT_SIZE:
                    liSpan.setFontSize((Integer)liStyle.getMainArgument());
                    break;
            }
        }
    }

    /**
     * 根据给定范围，获得样式，这些样式是附着在splitInterval 上的，
     * <br>我们需要给每一个列表项应用一定的样式，他与周围的样式有关，具体是满足如下几个规则：
     * <br/><table>
     *     <tr>
     *        <td></td>
     *        <td>列表项</td>
     *        <td>列表项前</td>
     *        <td>列表项后</td>
     *     </tr>
     *     <tr>
     *         <td>SPAN_INCLUSIVE_INCLUSIVE</td>
     *         <td>有边距，口子大</td>
     *         <td>+</td>
     *         <td>+</td>
     *     </tr>
     *     <tr>
     *         <td>SPAN_EXCLUSIVE_EXCLUSIVE</td>
     *         <td>没边距，口子小</td>
     *         <td>-</td>
     *         <td>-</td>
     *     </tr>
     *     <tr>
     *         <td>SPAN_EXCLUSIVE_INCLUSIVE</td>
     *         <td></td>
     *         <td>-</td>
     *         <td>+</td>
     *     </tr>
     *     <tr>
     *         <td>SPAN_INCLUSIVE_EXCLUSIVE</td>
     *         <td></td>
     *         <td>+</td>
     *         <td>-</td>
     *     </tr>
     * </table>
     * <br>
     * <br>
     * @param editable
     * @param splitionStart
     * @param splitionEnd
     * @param styleClass
     * @return
     */
    public static Map<IStyleable.StyleType, Style> getTextStylesByRange(Editable editable, int splitionStart, int splitionEnd, Class styleClass) {
        Map<IStyleable.StyleType, Style> ret = new HashMap<IStyleable.StyleType, Style>();
        // Editable.getSpans reports overlapping and touching spans, so the check below keeps only
        // spans that cover the whole range.
        Object[] spans = editable.getSpans(splitionStart, splitionEnd, styleClass);
        for (Object span : spans) {
            //leftContainBegin, 左端点包含 splitionStart
            //rightContainEnd，右端点包含splitionEnd,
            //这就是单纯的判断端点是否开区间就好了
            if (editable.getSpanStart(span) <= splitionStart
                    && editable.getSpanEnd(span) >= splitionEnd)
            {
                Style style = SpanBuilder.getStyle(span);
                // Spans that SpanBuilder maps to UNKNOWN are skipped. Because results are keyed by
                // style type, a later span of the same type overwrites an earlier one.
                if (style.getType().equals(IStyleable.StyleType.UNKNOWN) == false) {
                    SpanInterval spanInterval = new SpanInterval(editable.getSpanStart(span), editable.getSpanEnd(span));
                    SpanInterval splitInterval = new SpanInterval(splitionStart, splitionEnd);
                    SpanInterval.RelationType spanRealation =  SpanIntervalHelper.getRelation(spanInterval, splitInterval);
                    // A span that contains or equals the range always contributes; only the
                    // adjacency relations depend on span flags.
                    if (spanRealation.equals(SpanInterval.RelationType.CONTAINING) ||
                            spanRealation.equals(SpanInterval.RelationType.EQUAL)) {
                        //正常的处理，不用考虑多种情况
                        ret.put(style.getType(), style);
                    } else {
                        //到这里来有以下几种情况吧
                        if (spanRealation.equals(SpanInterval.RelationType.LEFT_ADJACENCY)) {
                            int spanOptions = editable.getSpanFlags(span);
                            // 0x33 equals Spanned.SPAN_POINT_MARK_MASK, so only the start and end
                            // point/mark bits are compared and priority or other flag bits cannot
                            // break the equality tests.
                            spanOptions= spanOptions & 0x33;
                            // For LEFT_ADJACENCY the span counts only when its start point is
                            // inclusive, as with INCLUSIVE_EXCLUSIVE or INCLUSIVE_INCLUSIVE.
                            if (spanOptions == Spanned.SPAN_INCLUSIVE_EXCLUSIVE || spanOptions == Spanned.SPAN_INCLUSIVE_INCLUSIVE) {
                                //左边跟着一个区间
                                ret.put(style.getType(), style);
                            }
                        } else if (spanRealation.equals(SpanInterval.RelationType.RIGHT_ADJACENCY)) {
                            int spanOptions = editable.getSpanFlags(span);
                            spanOptions = spanOptions & 0x33;
                            // For RIGHT_ADJACENCY the span counts only when its end point is
                            // inclusive, as with INCLUSIVE_INCLUSIVE or EXCLUSIVE_INCLUSIVE.
                            if (spanOptions == Spanned.SPAN_INCLUSIVE_INCLUSIVE || spanOptions == Spanned.SPAN_EXCLUSIVE_INCLUSIVE)  {
                                //右边跟着一个区间
                                ret.put(style.getType(), style);
                            }
                        }
                    }
                }
            }
        }
        return ret;
    }
}
