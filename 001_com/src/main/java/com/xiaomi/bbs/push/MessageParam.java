/*
 * Generic holder that carries a Context together with a push payload of type T in a single
 * Message.obj.
 */
package com.xiaomi.bbs.push;

import android.content.Context;

public class MessageParam<T> {
    private Context context;
    private T message;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public T getMessage() {
        return message;
    }

    public void setMessage(T message) {
        this.message = message;
    }
}
