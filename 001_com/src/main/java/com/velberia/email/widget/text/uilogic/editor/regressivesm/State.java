/*
 * Base for the states of a RecognitionFlow. Each state keeps its owning flow so it can trigger
 * transitions or reach the recognizer, and the event, enter, leave and reset hooks do nothing by
 * default.
 */
package com.velberia.email.widget.text.uilogic.editor.regressivesm;

import com.velberia.email.widget.text.uilogic.event.UIPEvent;

public abstract class State {
    protected final RecognitionFlow mRecognitionFlow;

    public State(RecognitionFlow flow) {
        this.mRecognitionFlow = flow;
    }

    public void onEvent(UIPEvent event){

    }

    public void onEnter() {

    }

    public void onLeave() {

    }

    public void reset() {
        
    }
}
