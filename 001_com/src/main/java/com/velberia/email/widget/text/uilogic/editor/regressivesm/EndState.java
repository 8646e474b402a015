/*
 * Last state of a RecognitionFlow. The flow sets its recognized flag before entering it, and on
 * entry it calls the flow's recognizer onRecognise only when that flag is true. reset clears the
 * flag.
 */
package com.velberia.email.widget.text.uilogic.editor.regressivesm;

import com.velberia.email.widget.text.uilogic.editor.IRecognizer;

public class EndState extends State {
    private boolean recognized = false;

    public EndState(RecognitionFlow flow, IRecognizer recognizer) {
        super(flow);
    }

    public boolean isIsRecognized() {
        return recognized;
    }

    public void setIsRecognized(boolean isRecognized) {
        this.recognized = isRecognized;
    }

    @Override
    public void onEnter() {
        if(recognized)
            mRecognitionFlow.getRecognizer().onRecognise();
    }

    @Override
    public void reset() {
        recognized = false;
    }
}
