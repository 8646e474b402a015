package com.velberia.email.widget.text.uilogic.editor;

/**
 * Recognizes a gesture or request; told through onRecognise when its flow ends recognized.
 */
public interface IRecognizer {
    /**
     * Called when a flow ends recognized; no event or result is passed.
     */
    void onRecognise();
}
