package com.velberia.email.widget.text.notifier;

import com.velberia.email.widget.text.IStyleable;
import com.velberia.email.widget.text.Style;

import java.util.Map;

public class ChStyleNotifier extends Notifier {

	@Override
	public void notifyState() {
		Map<IStyleable.StyleType, Style> styles = getMailEditor().getSelectionFullMatchedStyles();
		/**
		 * @warn to ensure the all styles to be replicated
		 * when the current cursor position is beside the just input character, 
		 * only use the received style to calculate the current character's style
		 */
		if(getMailEditor().getSelectionStart() == getMailEditor().getSelectionEnd()) {
			// A collapsed cursor has no text of its own, so pending styles for the next typed
			// character are merged over the matched ones.
			styles.putAll(getMailEditor().getShouldAppliedStyles());
		}
		// Pending removals run last, so they win over both matched and pending-applied styles.
		for(Style style : getMailEditor().getShouldRemovedStyles().values()) {
			styles.remove(style.getType());
		}
		ChStyleNotifierEvent event = new ChStyleNotifierEvent(styles);
		getRegistry().getEventBus().post(event);
	}

}
