package com.velberia.email.widget.text.operatorspan;

/**
 * Placeholder operator span: marks where a paragraph or list item is to be built once text is
 * typed there.
 */
public abstract class PhOpSpan extends OpSpanBase {
}
