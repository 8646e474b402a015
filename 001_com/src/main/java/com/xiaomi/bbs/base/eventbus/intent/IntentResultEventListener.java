/*
 * Base for receivers of keyed result messages. The key is passed to the constructor, or subclasses
 * built with the no-argument constructor override getKeyIdentifier to supply it.
 */
package com.xiaomi.bbs.base.eventbus.intent;

import java.util.HashMap;

public abstract class IntentResultEventListener {

    private String keyIdentifier;


    public IntentResultEventListener() {

    }

    public IntentResultEventListener(String keyIdentifier) {
        this.keyIdentifier = keyIdentifier;
    }

    public String getKeyIdentifier() {
        return this.keyIdentifier;
    }

    public abstract void handleIntentResult(HashMap<String, String> params);
}
