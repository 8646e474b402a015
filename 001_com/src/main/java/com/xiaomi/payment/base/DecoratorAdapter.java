package com.xiaomi.payment.base;

import android.content.Intent;
import android.os.Bundle;

/**
 * The lifecycle steps that activity and fragment decorators share, each doing nothing; the
 * adapters add the steps of their own kind.
 */
abstract class DecoratorAdapter implements Decorator {

    /**
     * Each step does nothing, so an adapter subclass overrides only what it reacts to and needs no
     * super call.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    /**
     * An activity's decorators write here after the activity has saved its own state.
     */
    public void onSaveInstanceState(Bundle outState) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
