/*
 * A paragraph-style event that can reduce its styles to one paragraph style.
 */
package com.velberia.email.widget.text.notifier;

import com.velberia.email.widget.text.IStyleable;
import com.velberia.email.widget.text.Style;

import java.util.Iterator;
import java.util.Map;

public class ParStyleNotifierEvent extends StyleNotifierEvent {
	public ParStyleNotifierEvent(Map<IStyleable.StyleType, Style> styles) {
		super(styles);
	}
	
	/**
	 * Returns the first style when every style in the map has that same type. It returns UNKNOWN
	 * when the map is empty or when any type differs, so two entries of different types give
	 * UNKNOWN.
	 */
	public Style getParagraphStyle() {
		Style resultStyle = Style.UNKNOWN;
		Iterator<Style> iterator = getStyles().values().iterator();
		if(iterator.hasNext()) {
			resultStyle = iterator.next();
		}
		while (iterator.hasNext()) {
			Style style = iterator.next();
			IStyleable.StyleType styleType = style.getType();
			if (!resultStyle.getType().equals(styleType)) {
				resultStyle = Style.UNKNOWN;
				break;
			}
		}
		return resultStyle;
	}
}
