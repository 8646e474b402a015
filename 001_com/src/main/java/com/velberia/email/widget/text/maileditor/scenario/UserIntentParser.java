/*
 * Builds the mail editor's user intent parser on the shared base parser and installs a
 * NormalScenario into it when it is constructed.
 */
package com.velberia.email.widget.text.maileditor.scenario;

import com.velberia.email.widget.text.MailEditor;
import com.velberia.email.widget.text.uilogic.scenario.UserIntentParserBase;

public class UserIntentParser extends UserIntentParserBase {
	private final MailEditor mailEditor;
	
	public UserIntentParser(MailEditor mailEditor) {
		super();
		this.mailEditor = mailEditor;
		installScenario(new NormalScenario());
	}
}
