package com.xiaomi.payment.base;

import android.os.Bundle;

/**
 * An activity decorator that does nothing at each step; decorators override the steps they need.
 */
public class ActivityDecoratorAdapter extends DecoratorAdapter implements ActivityDecorator {

    protected DecoratableActivity mActivity;

    @Override
    public void onDecorated(DecoratableActivity activity) {
        // Set when the activity adds this decorator, before any of the lifecycle steps below reach
        // it.
        mActivity = activity;
    }

    @Override
    public void onPreCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }
}
