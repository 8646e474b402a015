/*
 * Linear state machine for one recognizer. The constructor fixes the states to a StartState at
 * index 0 and an EndState last, and currentIndex picks the state that receives events. Events
 * reach only the current state, and every transition first calls onLeave on it. reset returns to
 * index 0 and resets each state.
 */
package com.velberia.email.widget.text.uilogic.editor.regressivesm;

import com.velberia.email.widget.text.uilogic.editor.IRecognizer;
import com.velberia.email.widget.text.uilogic.event.UIPEvent;

import java.util.ArrayList;

public class RecognitionFlow {
    private ArrayList<State> states = new ArrayList<>();
    private int currentIndex = 0;
    private final IRecognizer recognizer;

    public RecognitionFlow(IRecognizer recognizer) {
        this.recognizer = recognizer;
        states.add(new StartState(this));
        states.add(new EndState(this, recognizer));
    }

    public IRecognizer getRecognizer(){
        return recognizer;
    }

    public void flowInto(UIPEvent event){
        states.get(currentIndex).onEvent(event);
    }

    /**
     * Re-enters the current state by calling onLeave and then onEnter.
     */
    public void transitToSelf(){
        states.get(currentIndex).onLeave();
        states.get(currentIndex).onEnter();
    }

    /**
     * This must not be called from the last state. The index would pass the end of the list, and
     * the next flowInto would throw IndexOutOfBoundsException. Unlike the other transitions, it
     * does not call onEnter on the new state.
     */
    public void transitToNext(){
        states.get(currentIndex).onLeave();
        ++currentIndex;
    }

    /**
     * Jumps to the last state, the end state, which is told whether the flow was accepted before
     * it is entered.
     */
    public void transitToEnd(boolean accept){
        states.get(currentIndex).onLeave();
        // The cast that follows relies on the last state being the EndState the constructor adds.
        currentIndex = states.size() - 1;
        ((EndState) states.get(currentIndex)).setIsRecognized(accept);
        // The accept flag is set before entering because EndState.onEnter reads it to decide
        // whether to call onRecognise.
        states.get(currentIndex).onEnter();
    }

    public void reset() {
        // Resetting calls neither onLeave nor onEnter. It only moves the index and clears each
        // state.
        currentIndex = 0;
        for(State state : states)
            state.reset();
    }
}
