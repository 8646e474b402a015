/*
 * First state of a RecognitionFlow. It keeps all of State's default hooks unchanged.
 */
package com.velberia.email.widget.text.uilogic.editor.regressivesm;

public class StartState extends State {
    public StartState(RecognitionFlow flow) {
        super(flow);
    }
}
