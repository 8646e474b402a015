package com.velberia.email.widget.text.uilogic.scenario;

import com.velberia.email.widget.text.uilogic.editor.IEditor;
import com.velberia.email.widget.text.uilogic.event.UIPEvent;

/**
 * One way of using the editor; it holds the editor that events flow into.
 */
public interface IScenario {
    void installEditor(IEditor editor);

    /**
     * Takes no argument, since a scenario holds one editor at a time.
     */
    void removeEditor();

    void activeEditor(IEditor editor);

    void flowInto(UIPEvent event);
}
