/*
 * Base scenario whose editor install, remove, activate and flowInto methods all have empty bodies,
 * so it does nothing with events unless a subclass overrides them.
 */
package com.velberia.email.widget.text.uilogic.scenario;

import com.velberia.email.widget.text.uilogic.editor.IEditor;
import com.velberia.email.widget.text.uilogic.event.UIPEvent;

public class ScenarioBase implements IScenario{
    @Override
    public void installEditor(IEditor editor) {

    }

    @Override
    public void removeEditor() {

    }

    @Override
    public void activeEditor(IEditor editor) {

    }

    @Override
    public void flowInto(UIPEvent event) {

    }
}
