package com.velberia.email.widget.text.notifier;

import com.velberia.email.widget.text.IStyleable;
import com.velberia.email.widget.text.Style;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the styles to be output when the mail editor updates
 * character or paragraph styles.
 * @see ChStyleNotifierEvent represent the state of character styles 
 * @see ParStyleNotifierEvent represent the state of paragraph styles
 */
public class StyleNotifierEvent {
	protected Map<IStyleable.StyleType, Style> mStyles = new HashMap<>();
	
	public StyleNotifierEvent(Map<IStyleable.StyleType, Style> styles) {
		// The caller's map is wrapped, not copied, so listeners get a read-only view of it.
		mStyles = Collections.unmodifiableMap(styles);
	}
	
	public Map<IStyleable.StyleType, Style> getStyles() {
		return mStyles;
	}
}
