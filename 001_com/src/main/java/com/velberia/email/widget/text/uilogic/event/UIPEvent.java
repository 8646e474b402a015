/*
 * Mutable event carried through the parser, scenarios and editors. It holds a motion event or a
 * request plus a handled flag. The type follows the payload set last: non-null motion gives
 * TYPE_POINTER, non-null request gives TYPE_REQUEST, and null gives TYPE_UNKNOWN. The constructor
 * and reset are package-private, so only this package can create or clear events.
 */
package com.velberia.email.widget.text.uilogic.event;

import android.view.MotionEvent;

import com.velberia.email.widget.text.uilogic.IRequest;

public class UIPEvent {
    public static final int TYPE_UNKNOWN = -1;
    public static final int TYPE_REQUEST = 0;
    public static final int TYPE_POINTER = 1;
    public static final int TYPE_KEYBOARD = 2;
    private int type = TYPE_UNKNOWN;
    private boolean handled = false;
    private MotionEvent motionEvent;
    private IRequest request;

    UIPEvent() {

    }

    /**
     * Brings the event back to its newly constructed state so a pooled instance carries nothing
     * over.
     */
    void reset() {
        type = TYPE_UNKNOWN;
        handled = false;
        motionEvent = null;
        request = null;
    }

    public boolean isHandled(){
        return handled;
    }

    public void setHandled(boolean handled){
        this.handled = handled;
    }

    public MotionEvent getMotionEvent() {
        return motionEvent;
    }

    /**
     * The request is not cleared here, so both payloads can be set at once while the type names
     * only the last one set.
     */
    public void setMotionEvent(MotionEvent motionEvent) {
        this.motionEvent = motionEvent;
        this.type = motionEvent == null ? TYPE_UNKNOWN : TYPE_POINTER;
    }

    public IRequest getRequest() {
        return request;
    }

    public void setRequest(IRequest request) {
        this.request = request;
        this.type = request == null ? TYPE_UNKNOWN : TYPE_REQUEST;
    }
}
