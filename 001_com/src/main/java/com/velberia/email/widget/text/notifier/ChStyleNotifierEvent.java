/*
 * Carries the character styles posted by the character style notifier; the base event keeps them
 * in a read-only view.
 */
package com.velberia.email.widget.text.notifier;

import com.velberia.email.widget.text.IStyleable;
import com.velberia.email.widget.text.Style;

import java.util.Map;

public class ChStyleNotifierEvent extends StyleNotifierEvent {
	public ChStyleNotifierEvent(Map<IStyleable.StyleType, Style> styles) {
		super(styles);
	}
}
