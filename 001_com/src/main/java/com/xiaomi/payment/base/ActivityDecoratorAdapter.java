package com.xiaomi.payment.base;

import android.content.Intent;
import android.os.Bundle;

/**
 * An activity decorator that does nothing at each step; decorators override the steps they need.
 */
public class ActivityDecoratorAdapter implements ActivityDecorator {

    protected DecoratableActivity mActivity;

    @Override
    public void onDecorated(DecoratableActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onPreCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
