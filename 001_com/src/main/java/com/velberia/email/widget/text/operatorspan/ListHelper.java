/*
 * Static operations on list spans in an Editable: a ListSpan covers a run of paragraphs, and each
 * paragraph in it carries a ListItemSpan whose parent is that list. applyList turns
 * LeadingMarginSpan.Standard paragraph spans into list items, after splitting lists at the range
 * edges and removing the lists inside the range. removeList turns items back into those paragraph
 * spans, so the two work as a pair. Merging, splitting and renumbering (recalcList) are built from
 * these, and lookups use SpanHelper's sorted span queries.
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
import java.util.Iterator;
import java.util.Map;

public class ListHelper {

	public static boolean containList(Editable editable, int index) {
		return getList(editable, index) != null;
	}	

	public static ListSpan getList(Editable editable, int index) {
		return SpanHelper.getFirstSpanExludeAncepsAdjacencySorted(editable, index, ListSpan.class);
	}
	
	public static ListSpan[] getLists(Editable editable, int start, int end) {
		ListSpan[] lists = SpanHelper.getSpansExludeAncepsAdjacencySorted(editable, start, end, ListSpan.class);
		return lists;
	}
	
	/**
	 * Returns the list's start offset, or -1 if the span is not attached to the editable.
	 */
	public static int getListIndex(Editable editable, ListSpan listSpan) {
		return editable.getSpanStart(listSpan);
	}
	
	/**
	 * Returns null when index lies in no list; otherwise returns the list that SpanHelper reports
	 * as directly before the list at index.
	 */
	public static ListSpan getPrevAdjacencyList(Editable editable, int index) {
		ListSpan list = getList(editable, index);
		return list == null ? null : SpanHelper.getPrevAdjacencySpan(editable, list, ListSpan.class);
	}
	
	public static ListSpan getNextAdjacencyList(Editable editable, int index) {
		ListSpan list = getList(editable, index);
		return list == null ? null : SpanHelper.getNextAdjacencySpan(editable, list, ListSpan.class);
	}
	
	/**
	 * Returns NONE when index lies outside any list.
	 */
	public static ListType getListType(Editable editable, int index) {
		ListSpan list = getList(editable, index);
		return list != null ? list.getListType() : ListType.NONE;
	}
	
	/**
	 * Looks up the item at the list's start offset, which is the item of the list's first
	 * paragraph; returns null outside a list.
	 */
	public static ListItemSpan getFisrtListItem(Editable editable, int index) {
		ListSpan listSpan = getList(editable, index);
		if (listSpan == null) {
			return null;
		} else {
			int listStart = editable.getSpanStart(listSpan);
			return SpanHelper.getFirstSpanExludeAncepsAdjacencySorted(
					editable, listStart, ListItemSpan.class);
		}		
	}
	
	/**
	 * Returns -1 for "no list at index", which keeps that case apart from a list holding zero
	 * items.
	 */
	public static int getListItemCount(Editable editable, int index) {
		ListSpan listSpan = getList(editable, index);
		if (listSpan == null) {
			return -1;
		} else {
			int listStart = editable.getSpanStart(listSpan);
			int listEnd = editable.getSpanEnd(listSpan);
			ListItemSpan[] listItems = SpanHelper
					.getSpansExludeAncepsAdjacencySorted(editable, listStart,
							listEnd, ListItemSpan.class);
			return listItems.length;
		}
	}

	public static ListItemSpan getListItem(Editable editable, int index) {
		return SpanHelper.getFirstSpanExludeAncepsAdjacencySorted(editable, index, ListItemSpan.class);
	}
	
	/**
	 * Walks from the first item through each next adjacent item span, counting positions, so
	 * itemIndex 2 gives the third item. A negative index, an index past the last item, or no list
	 * all give null.
	 */
	public static ListItemSpan getListItem(Editable editable, int listIndex, int itemIndex) {
		if (itemIndex >= 0) {
			ListItemSpan listItem = getFisrtListItem(editable, listIndex);
			int postion = 0;
			while (listItem != null) {
				if (postion == itemIndex) {
					return listItem;
				}
				listItem = SpanHelper.getNextAdjacencySpan(editable, listItem,
						ListItemSpan.class);
				postion++;
			}
			return null;
		} else {
			return null;
		}		
	}
	
	/**
	 * Never returns null: it gives an empty array outside a list, otherwise the item spans inside
	 * the list's interval in sorted order.
	 */
	public static ListItemSpan[] getListItems(Editable editable, int index) {
		ListSpan listSpan = getList(editable, index);
		ListItemSpan[] listItems = null;
		if (listSpan == null) {
			listItems = new ListItemSpan[] {};
		} else {
			SpanInterval interval = SpanIntervalHelper.getInterval(editable, listSpan);
			listItems = SpanHelper.getSpansExludeAncepsAdjacencySorted(editable, interval.start, interval.end, ListItemSpan.class);
		}
		
		return listItems;
	}
	
	/**
	 * Numbers the items 1..n in sorted order when the list is NUMBERED, so three items become 1,
	 * 2, 3. For any other type, or when there is no list at index, every item gets -1.
	 */
	public static void recalcList(Editable editable, int index) {
		ListSpan listSpan = getList(editable, index);
		boolean numbered = listSpan == null ? false : listSpan.getListType().equals(ListType.NUMBERED);
		ListItemSpan[] listItems = getListItems(editable, index);
		for(int i = 0; i < listItems.length; i++) {
			//update item number
			if(numbered) {
				listItems[i].setNumber(i+1);
			} else {
				//for bullet list, reset the numbers to -1
				listItems[i].setNumber(-1);
			}
		}
	}

	/**
	 * Recreate the the list item by splitting the paragraph by "\n" in the list
	 */
	public static void recreateListItemsByNChar(Editable editable, int index) {
		// Needs a list at index, because list is used below without a null check.
		ListSpan list = getList(editable, index);
		// The bounds are read before removeList detaches the span, because getSpanStart returns -1
		// for a detached span. The detached object still supplies the type for the rebuilt list.
		int start = editable.getSpanStart(list);
		int end = editable.getSpanEnd(list);
		removeList(editable, index);

		// Rebuilds the paragraph spans over the old range so that applyList can turn them into
		// items again.
		ParaHelper.applyParaByNChar(editable, start, end);
		applyList(editable, start, end, list.getListType());
	}
	
	/**
	 * Only the type field changes; item numbers stay as they are until recalcList runs.
	 */
	public static void changeListType(Editable editable, int index, ListType listType) {
		ListSpan list = getList(editable, index);
		if(list != null) {
			list.setListType(listType);
		}
	}
	
	/**
	 * Remove the ListSpan at index; each of its ListItemSpans is removed
	 * and replaced by LeadingMarginSpan.Standard(0)
	 */
	public static void removeList(Editable editable, int index) {
		ListSpan listSpan = getList(editable, index);
		if (listSpan != null) {
			// The items are collected before any span is removed, because getListItems finds them
			// through the list span.
			ListItemSpan[] listItemSpans = getListItems(editable, index);
			for(ListItemSpan lis: listItemSpans) {
				int start = editable.getSpanStart(lis);
				int end = editable.getSpanEnd(lis);
				//The span set to editable is a placeholder paragraph span
				editable.setSpan(new LeadingMarginSpan.Standard(0), start, end,
						Spanned.SPAN_PARAGRAPH);
				editable.removeSpan(lis);
			}
			editable.removeSpan(listSpan);
		}
	}
	
	public static void removeLists(Editable editable, int start, int end) {
		ListSpan[] lists = null;
		
		//special case: empty range at the end of the text
		if(start == end && start == editable.length()) {
			lists = editable.getSpans(start, start, ListSpan.class);
		} else {
			lists = getLists(editable, start, end);
		}
		
		// Each list is removed through removeList, so its items become paragraph spans again
		// instead of just vanishing.
		for(ListSpan list : lists) {
			int startList = editable.getSpanStart(list);
			removeList(editable, startList);
		}
	}
	
	/**
	 * Apply a list of the given type to the paragraphs in [start, end),
	 * splitting and replacing the lists found there
	 * @return the new list, or null if none was applied
	 */
	public static ListSpan applyList(Editable editable, int start, int end, ListType listType) {
		// Nothing is listed in empty text or when start is at the very end of the text.
		if(editable.length() == 0 || start == editable.length()) {
			return null;
		}
		
		// Lists that cross the range edges are split first, so only their part inside the range is
		// replaced. The end probe uses end-1, the last character in the range, unless the range is
		// empty.
		if(getList(editable, start) != null) {
			split(editable, start, true);
		}
		if(getList(editable, end > start ? end -1 : end) != null) {
			split(editable, end > start ? end -1 : end, false);
		}

		//remove the lists in the range
		removeLists(editable, start, end);
		
		ListSpan list = new ListSpan.ListSpanBuilder().setEvery(0)
																			.setListType(listType).create();
		// The new list covers whole paragraphs, from the start of the paragraph span at start to
		// the end of the one holding the last character. For example, start=5 and end=20 over
		// paragraph spans [0,10) and [10,25) give a list over [0,25).
		LeadingMarginSpan.Standard firstPara = SpanHelper.getPara(editable, start, LeadingMarginSpan.Standard.class);
		LeadingMarginSpan.Standard lastPara = SpanHelper.getPara(editable, start == end ? end : end - 1, LeadingMarginSpan.Standard.class);
		int listStart = firstPara == null ? -1 : editable.getSpanStart(firstPara);
		int listEnd = lastPara == null ? -1 : editable.getSpanEnd(lastPara);
		
		// With no paragraph span at either edge, nothing is attached and null is returned, even
		// though the lists in the range have already been removed.
		if(listStart == -1 || listEnd == -1) {
			return null;
		} else {
			editable.setSpan(list, listStart, listEnd, Spanned.SPAN_PARAGRAPH);
		}

		//Set ListItem
		LeadingMarginSpan.Standard[] listPhOpSpans = SpanHelper.getSpansExludeAncepsAdjacencySorted(editable, listStart, listEnd, LeadingMarginSpan.Standard.class);
		
		// Each paragraph span, in order, becomes an item numbered i+1 whose parent is the new
		// list, and the paragraph span is then removed.
		for(int i = 0; i < listPhOpSpans.length; i++) {
			LeadingMarginSpan.Standard listPhOpSpan = listPhOpSpans[i];
			int leadingStart = editable.getSpanStart(listPhOpSpan);
			int leadingEnd = editable.getSpanEnd(listPhOpSpan);
			ListItemSpan listItemSpan = new ListItemSpan.ListItemSpanBuilder()
											.setNumber(i+1).setParent(list).create();
			
			editable.setSpan(listItemSpan, leadingStart,leadingEnd, Spanned.SPAN_PARAGRAPH);
			// The bullet style is set only after the item is attached, because
			// applyListItemBulletStyleByPos reads the item's start offset from the editable.
			applyListItemBulletStyleByPos(editable, listItemSpan);
			editable.removeSpan(listPhOpSpan);
		}
		return list;
	}
	

	/**
	 * Split the ListSpan and then create and return a new ListSpan based on the same type param
	 * from included start or end search.
	 * @param start the direction search start or end
	 * @return the new split list
	 */
	public static ListSpan split(Editable editable, int index, boolean start) {
		ListSpan listSpan = getList(editable, index);
		if(listSpan == null) {
			return null;
		}
		SpanInterval interval = SpanIntervalHelper.getInterval(editable, listSpan);
		// The item holding index marks the cut: with start true the cut falls before that item,
		// otherwise after it.
		ListItemSpan listItemSpan = SpanHelper.getPara(editable, index, ListItemSpan.class);
		int listItemStart = editable.getSpanStart(listItemSpan);
		// If the cut would land on the list's own edge, one part would be empty, so nothing is
		// split and null is returned.
		if(start && listItemStart == interval.start) {
			return null;
		}
		
		int listItemEnd = editable.getSpanEnd(listItemSpan);
		if(!start && listItemEnd == interval.end) {
			return null;
		}
		
		// The original span is re-attached over the first part, so the earlier paragraphs keep the
		// same list object, and a new list of the same type takes the rest. For example, list
		// [0,30) with item [10,20) and start true becomes [0,10) plus a new list [10,30).
		editable.removeSpan(listSpan);

		editable.setSpan(listSpan, interval.start, start ? listItemStart
				: listItemEnd, Spanned.SPAN_PARAGRAPH);

		ListSpan list = new ListSpan.ListSpanBuilder().setListType(listSpan.getListType()).create();
		editable.setSpan(list, start ? listItemStart : listItemEnd, interval.end, Spanned.SPAN_PARAGRAPH);
		recalcList(editable, listItemEnd);
		
		return list;
	}
	
	/**
	 * Returns true only when SpanIntervalHelper reports LEFT_ADJACENCY between the intervals of
	 * the lists at the two indexes.
	 */
	public static boolean isAjacency(Editable editable, int index1, int index2) {
		ListSpan list1 = getList(editable, index1);
		ListSpan list2 = getList(editable, index2);
		SpanInterval interval1 = SpanIntervalHelper.getInterval(editable, list1);
		SpanInterval interval2 = SpanIntervalHelper.getInterval(editable, list2);
		SpanInterval.RelationType type = SpanIntervalHelper.getRelation(interval1, interval2);
		return type.equals(SpanInterval.RelationType.LEFT_ADJACENCY);
	}
	
	/**
	 * Re-applies one list, with this list's type, over the previous adjacent list and this one, so
	 * all their items are rebuilt and numbered together. With strict set, lists of different types
	 * are left as they are and null is returned.
	 */
	public static ListSpan mergePrev(Editable editable, int index, boolean strict) {
		ListSpan list = getList(editable, index);
		if(list == null) {
			return null;
		}
		
		ListSpan prevList = SpanHelper.getPrevAdjacencySpan(editable, list, ListSpan.class);
		if(prevList == null) {
			return null;
		}
		
		ListType listType = getListType(editable, index);
		int prevListIndex = getListIndex(editable, prevList);
		ListType prevListType = getListType(editable, prevListIndex);
		if(strict && !listType.equals(prevListType)) {
			return null;
		}
		
		return applyList(editable, prevListIndex, editable.getSpanEnd(list), listType);
	}
	
	/**
	 * Mirrors mergePrev toward the following list; the merged list takes the type of the list at
	 * index, not the type of the next list.
	 */
	public static ListSpan mergeNext(Editable editable, int index, boolean strict) {
		ListSpan list = getList(editable, index);
		if(list == null) {
			return null;
		}
		
		ListSpan nextList = SpanHelper.getNextAdjacencySpan(editable, list, ListSpan.class);
		if(nextList == null) {
			return null;
		}
		
		ListType listType = getListType(editable, index);
		int nextListIndex = getListIndex(editable, nextList);
		ListType nextListType = getListType(editable, nextListIndex);
		if(strict && !listType.equals(nextListType)) {
			return null;
		}
		
		return applyList(editable, editable.getSpanStart(list), editable.getSpanEnd(nextList), listType);
	}
	
	public static ListSpan mergeAnceps(Editable editable, int index, boolean strict) {
		ListSpan list = getList(editable, index);
		if(list == null) {
			return null;
		}
		
		// After mergePrev, index still lies in the merged list, so mergeNext can then join all
		// three lists. The result is the previous merge's list if that merge happened, otherwise
		// the next merge's list.
		ListSpan prevList = mergePrev(editable, index, strict);
		ListSpan nextList = mergeNext(editable, index, strict);
		return prevList != null ? prevList : nextList;
	}
	
	/**
	 * Among the items overlapping [start, end), only those starting at or after start get their
	 * bullet style refreshed.
	 */
	public static void applyListItemBulletStyleByEnv(Editable editable, int start, int end) {
		ListItemSpan[] listItemSpans = editable.getSpans(start, end, ListItemSpan.class);
		if (listItemSpans != null) {
			for (int i = 0; i < listItemSpans.length; i++) {
				//there is only check if only the list item's start can include the new input char
				//to render the input char's style as the item's span, just like word's style
				if(editable.getSpanStart(listItemSpans[i]) >= start) {
					applyListItemBulletStyleByPos(editable, listItemSpans[i]);
				}
			}
		}
	}
	
	/**
	 * Resets the bullet font to its defaults, then copies size, color, bold, italic and underline
	 * from the character styles found at the item's start offset; all other style types are
	 * ignored. For example, a bold span covering the item's first character makes the bullet bold.
	 */
	public static void applyListItemBulletStyleByPos(Editable editable, ListItemSpan listItem) {
		// The reset comes first so that a style no longer present at the item's start does not
		// remain on the bullet.
		listItem.setFontSize(FontSizeSpan.getDefaultFontSize());
		listItem.setFontColor(FontColorSpan.getDefaultFontColor());
		listItem.setFontItalic(false);
		listItem.setFontBold(false);
		listItem.setFontUnderline(false);
		
		int itemStart = editable.getSpanStart(listItem);
		Map<IStyleable.StyleType, Style> textStylesSet = getTextStylesByRange(editable, itemStart, itemStart, CharacterStyle.class);
		Iterator<Style> setIt = textStylesSet.values().iterator();
		while(setIt.hasNext()) {
			Style style = setIt.next();
			switch (style.getType()) {
			case FONT_SIZE:
				listItem.setFontSize((Integer)style.getMainArgument());
				break;		
			case FONT_COLOR:
				listItem.setFontColor((Integer)style.getMainArgument());
				break;
			case FONT_BOLD:
				listItem.setFontBold(true);
				break;
			case FONT_ITALIC:
				listItem.setFontItalic(true);
				break;
			case FONT_UNDERLINE:
				listItem.setFontUnderline(true);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Collects one style per type from the spans of classz that cover [start, end); a later span
	 * of the same type overwrites an earlier one. When start equals end, as the bullet code calls
	 * it, a span that only begins or ends at that offset also passes the cover test, and its
	 * point/mark flags then decide whether it counts.
	 */
	public static Map<IStyleable.StyleType, Style> getTextStylesByRange(Editable editable,int start, int end, Class classz){
		Map<IStyleable.StyleType, Style> stylesMap = new HashMap<IStyleable.StyleType, Style>();
		Object[] objSet = editable.getSpans(start, end, classz);		
		for(Object obj : objSet) {
			if(editable.getSpanStart(obj)<=start && editable.getSpanEnd(obj) >= end){
				
				// Spans that SpanBuilder maps to UNKNOWN are skipped.
				Style style = SpanBuilder.getStyle(obj);
				if(!style.getType().equals(IStyleable.StyleType.UNKNOWN)) {
					SpanInterval curSpanInterval = new SpanInterval(editable.getSpanStart(obj), editable.getSpanEnd(obj));
					SpanInterval fullSpanInterval = new SpanInterval(start, end);
					SpanInterval.RelationType type = SpanIntervalHelper.getRelation(curSpanInterval, fullSpanInterval);
					if (type.equals(SpanInterval.RelationType.CONTAINING) || type.equals(SpanInterval.RelationType.EQUAL)) {
						stylesMap.put(style.getType(), style);
					} else if (type.equals(SpanInterval.RelationType.LEFT_ADJACENCY)) {
						// SPAN_POINT_MARK_MASK keeps only the flag bits that say whether each span
						// end expands over inserted text.
						int flags = editable.getSpanFlags(obj) & Spanned.SPAN_POINT_MARK_MASK;
						if (flags == Spanned.SPAN_MARK_MARK || flags == Spanned.SPAN_MARK_POINT) {
							stylesMap.put(style.getType(), style);
						}
					} else if (type.equals(SpanInterval.RelationType.RIGHT_ADJACENCY)) {
						int flags = editable.getSpanFlags(obj) & Spanned.SPAN_POINT_MARK_MASK;
						if (flags == Spanned.SPAN_MARK_POINT || flags == Spanned.SPAN_POINT_POINT) {
							stylesMap.put(style.getType(), style);
						}
					}
				}
			}
		}
		return stylesMap;
	}
}
