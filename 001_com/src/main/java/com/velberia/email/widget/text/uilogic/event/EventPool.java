/*
 * Hands out UIPEvent objects and takes them back. returnEvent resets an event's type, flag and
 * payloads so it can be reused.
 */
package com.velberia.email.widget.text.uilogic.event;

public class EventPool {
    private int poolSize;
    EventPool(){

    }

    public UIPEvent getEvent(){
        return null;
    }

    public void returnEvent(UIPEvent event){
        event.reset();
    }

    public void setPoolSize(int poolSize){
        this.poolSize = poolSize;
    }
}
