/*
 * Abstract editor base that sends each event through three protected stages in a fixed order:
 * local, then interceptor, then selection. All three stages do nothing here, so subclasses give
 * them behaviour by overriding them. The recognizer, sub-editor and activation methods have empty
 * bodies, and both remove methods return null.
 */
package com.velberia.email.widget.text.uilogic.editor;

import com.velberia.email.widget.text.uilogic.event.UIPEvent;

public abstract class EditorBase implements IEditor{
    private IRecognizerChain localChain = new IRecognizerChain();
    private IRecognizerChain interceptorChain = new IRecognizerChain();
    private IRecognizerChain selectionChain = new IRecognizerChain();

    @Override
    public void installRecognizer(IRecognizer recognizer) {

    }

    @Override
    public IRecognizer removeRecognizer(IRecognizer recognizer) {
        return null;
    }

    @Override
    public void installSubEditor(IEditor editor) {

    }

    @Override
    public IEditor removeSubEditor(IEditor editor) {
        return null;
    }

    @Override
    public void active() {

    }

    @Override
    public void deactive() {

    }

    @Override
    public void activeSubEditor(IEditor editor) {

    }

    /**
     * The same event object passes through all three stages. No stage is skipped when an earlier
     * one marks the event handled.
     */
    @Override
    public void flowInto(UIPEvent event) {
        flowIntoLocal(event);
        flowIntoInterceptor(event);
        flowIntoSelection(event);
    }

    protected void flowIntoLocal(UIPEvent event){

    }

    protected void flowIntoInterceptor(UIPEvent event){

    }

    protected void flowIntoSelection(UIPEvent event){

    }
}
