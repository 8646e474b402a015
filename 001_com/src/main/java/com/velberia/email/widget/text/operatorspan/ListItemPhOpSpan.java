/*
 * A paragraph placeholder span that, when executed, turns the range it covers into a list item of
 * its list type, while drawing nothing and reporting no leading margin. execute reuses the first
 * ListSpan overlapping its range, or creates one, and cuts each overlapping item into the parts
 * outside the range. It then adds an item over the range, attaches a newly created list, and
 * renumbers the items through ListHelper.recalcList.
 */
package com.velberia.email.widget.text.operatorspan;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Editable;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

import com.velberia.email.widget.text.span.ListItemSpan;
import com.velberia.email.widget.text.span.ListSpan;
import com.velberia.email.widget.text.span.ListType;
import com.velberia.email.widget.text.span.SpanInterval;
import com.velberia.email.widget.text.span.SpanIntervalHelper;

public class ListItemPhOpSpan extends PhOpSpan implements LeadingMarginSpan.LeadingMarginSpan2{

	private Editable editable;
	private ListType listType;
	private int number = -1;
	
	public ListItemPhOpSpan(Editable editable, ListType listType) {
		this.editable = editable;
		this.listType = listType;
	}
	
	public ListType getListType() {
		return listType;
	}

	@Override
	public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top,
			int baseline, int bottom, CharSequence text, int start, int end,
			boolean first, Layout layout) {
	}

	@Override
	public int getLeadingMargin(boolean first) {
		return 0;
	}

	@Override
	public int getLeadingMarginLineCount() {
		return 2;
	}

	@Override
	public void execute() {
		SpanInterval listItemPhInterval = SpanIntervalHelper.getInterval(editable, this);
		
		//get the ListSpan corresponding to the current ListPhOp
		ListSpan listSpan = null;
		// Only the first overlapping ListSpan is used, and the new item joins that list.
		ListSpan[] listSpans = editable.getSpans(listItemPhInterval.start, listItemPhInterval.end, ListSpan.class);
		if(listSpans.length != 0) {
			listSpan = listSpans[0];
		} else {
			listSpan = new ListSpan.ListSpanBuilder().setEvery(0).setListType(listType).create();
		}

		ListItemSpan[] listItemSpans = editable.getSpans(listItemPhInterval.start,
				listItemPhInterval.end, ListItemSpan.class);
		int listItemNumber = 0;
		for(ListItemSpan listItemSpan : listItemSpans) {
			SpanInterval listInterval = SpanIntervalHelper.getInterval(editable, listItemSpan);
			// substract leaves the parts of each old item that lie outside the placeholder range.
			// Each part becomes its own item, and the old item is then removed.
			SpanInterval[] listItemIntervals = SpanIntervalHelper.substract(listInterval, listItemPhInterval);
			for(int i = 0; i < listItemIntervals.length; i++) {
				ListItemSpan splitItemSpan = new ListItemSpan.ListItemSpanBuilder().setNumber(0).setParent(listSpan).create();
				editable.setSpan(splitItemSpan, listItemIntervals[i].start, listItemIntervals[i].end, Spanned.SPAN_PARAGRAPH);
				ListHelper.applyListItemBulletStyleByPos(editable, splitItemSpan);
				listItemNumber ++;
			}
			editable.removeSpan(listItemSpan);
		}
		// For a non-empty range the placeholder is replaced by an item. For an empty range it is
		// removed only if at least two split items were created, otherwise it stays in the text.
		if (!listItemPhInterval.isEmpty()) {
			ListItemSpan li = new ListItemSpan.ListItemSpanBuilder().setNumber(0)
					.setParent(listSpan).create();
			editable.setSpan(li, listItemPhInterval.start, listItemPhInterval.end,
					Spanned.SPAN_PARAGRAPH);
			// attach the ListSpan when it is not in the text yet,
			// since the ListItemSpan relies on it
			int start = editable.getSpanStart(listSpan);
			// getSpanStart returns -1 for a span that is not in the text, which means the list was
			// created above.
			if (start == -1)
				editable.setSpan(listSpan, listItemPhInterval.start, listItemPhInterval.end,
						Spanned.SPAN_POINT_POINT);
			editable.removeSpan(this);
		}else {
			if(listItemNumber >= 2){
			editable.removeSpan(this);
			}
		}
		// The items were created with number 0; recalcList gives real numbers to the list found at
		// the range start.
		ListHelper.recalcList(editable, listItemPhInterval.start);
	}
}
