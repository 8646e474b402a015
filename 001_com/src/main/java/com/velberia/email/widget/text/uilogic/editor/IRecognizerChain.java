/*
 * Holds recognizers in a linked list and offers flowInto as the chain's entry point for events.
 */
package com.velberia.email.widget.text.uilogic.editor;

import com.velberia.email.widget.text.uilogic.event.UIPEvent;

import java.util.LinkedList;

public class IRecognizerChain {
    private LinkedList<IRecognizer> recognizers = new LinkedList<>();

    public void flowInto(UIPEvent event) {

    }
}
