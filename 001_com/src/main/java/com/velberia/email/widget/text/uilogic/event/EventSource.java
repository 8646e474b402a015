/*
 * Turns touch events and requests into UIPEvent objects drawn from its own EventPool. It passes
 * each event to the intent parser and reports whether something in that chain marked it handled.
 */
package com.velberia.email.widget.text.uilogic.event;

import android.view.MotionEvent;

import com.velberia.email.widget.text.uilogic.IRequest;
import com.velberia.email.widget.text.uilogic.IUserIntentParser;

public class EventSource {
    private IUserIntentParser intentParser;
    private EventPool eventPool = new EventPool();
    EventSource(IUserIntentParser parser) {
        this.intentParser = parser;
    }

    public boolean onTouchEvent(MotionEvent motionEvent){
        UIPEvent event = eventPool.getEvent();
        event.setMotionEvent(motionEvent);
        intentParser.flowInto(event);
        // Read after flowInto returns, so the result reflects any setHandled call made while the
        // parser processed the event.
        return event.isHandled();
    }

    public boolean onRequest(IRequest request){
        UIPEvent event = eventPool.getEvent();
        event.setRequest(request);
        intentParser.flowInto(event);
        return event.isHandled();
    }
}
