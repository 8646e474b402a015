/*
 * Reads the paragraph styles shared by the selection, overlays the pending applied styles, drops
 * each pending removed style by type, and posts the result as a paragraph event.
 */
package com.velberia.email.widget.text.notifier;

import com.velberia.email.widget.text.IStyleable;
import com.velberia.email.widget.text.Style;

import java.util.Map;

public class ParStyleNotifier extends Notifier {

	@Override
	public void notifyState() {
		Map<IStyleable.StyleType, Style> styles = getMailEditor().getSelectionIntersectedStyles(IStyleable.StyleKind.PARA);
		styles.putAll(getMailEditor().getShouldAppliedStyles());
		for(Style style : getMailEditor().getShouldRemovedStyles().values()) {
			styles.remove(style.getType());
		}
		ParStyleNotifierEvent event = new ParStyleNotifierEvent(styles);
		getRegistry().getEventBus().post(event);
	}

}
