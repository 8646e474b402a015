/*
 * Carries a key identifier, which IntentMessageManager compares with listener keys using equals,
 * and a string parameter map that starts empty, grows through addParam and can be replaced with
 * setParams.
 */
package com.xiaomi.bbs.base.eventbus.intent;

import java.util.HashMap;

public class IntentResultEvent {

    private HashMap<String, String> params = new HashMap();
    public String mKeyIdentifier = null;

    public IntentResultEvent(String keyIdentifier) {
        this.mKeyIdentifier = keyIdentifier;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }

    public void addParam(String key, String value) {
        params.put(key, value);
    }
}
