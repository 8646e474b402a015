package com.velberia.email.widget.text.operatorspan;

/**
 * A span that stands for an operation on the text it covers; the editor runs it with
 * {@link #execute()} after the text changed.
 */
public abstract class OpSpanBase {
    /**
     * Subclasses do their work on the text here; nothing is passed in.
     */
    public abstract void execute();
}
