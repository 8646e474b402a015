package com.velberia.email.widget.text.uilogic.editor;

import com.velberia.email.widget.text.uilogic.event.UIPEvent;

/**
 * An editor of the UI logic: its recognizers and sub-editors see the events that flow into it.
 */
public interface IEditor {
    void installRecognizer(IRecognizer recognizer);

    IRecognizer removeRecognizer(IRecognizer recognizer);

    void installSubEditor(IEditor editor);

    IEditor removeSubEditor(IEditor editor);

    void active();

    void deactive();

    void activeSubEditor(IEditor editor);

    /**
     * Entry point for events; only the recognizers and sub-editors installed here see them.
     */
    void flowInto(UIPEvent event);
}
