/*
 * Passes each lifecycle callback of the activity on to its decorators, which are added during
 * construction and kept in the order they were added, keyed by their concrete class. Creation
 * gives decorators two chances: onPreCreate before the activity's own creation and onCreate after
 * it. Every other callback runs the activity's own handling first, then each decorator's.
 */
package com.xiaomi.payment.base;

import android.content.Intent;
import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An activity whose lifecycle also reaches its decorators, one per decorator class, chosen by
 * DecoratorFactory from the marker interfaces the activity implements.
 */
public class DecoratableActivity extends StepActivity {

    /**
     * Insertion order is kept, so every callback reaches the decorators in the order decorate
     * added them.
     */
    private final Map<Class<? extends ActivityDecorator>, ActivityDecorator> mDecorators =
            new LinkedHashMap<Class<? extends ActivityDecorator>, ActivityDecorator>();

    public DecoratableActivity() {
        // Runs in the constructor, before onCreate and before any subclass field initializers, so
        // decorators must not rely on subclass fields yet.
        DecoratorFactory.decorate(this);
    }

    /** Adds a decorator; a second one of the same class is refused. */
    protected void decorate(ActivityDecorator decorator) {
        // Keyed by getClass(): two instances of one class clash, while two classes sharing an
        // interface both stay.
        if (mDecorators.containsKey(decorator.getClass())) {
            throw new IllegalArgumentException("Only one decorator is valid for the same type!");
        }
        mDecorators.put(decorator.getClass(), decorator);
        decorator.onDecorated(this);
    }

    @SuppressWarnings("unchecked")
    public <T extends ActivityDecorator> T findDecoratorByType(Class<T> decorClass) {
        // Exact runtime class lookup: asking by an interface or superclass, or for a type never
        // added, gives null.
        return (T) mDecorators.get(decorClass);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so decorators act before the activity's steps are built or
        // restored.
        for (ActivityDecorator decorator : mDecorators.values()) {
            decorator.onPreCreate(savedInstanceState);
        }
        super.onCreate(savedInstanceState);
        for (ActivityDecorator decorator : mDecorators.values()) {
            decorator.onCreate(savedInstanceState);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (ActivityDecorator decorator : mDecorators.values()) {
            decorator.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (ActivityDecorator decorator : mDecorators.values()) {
            decorator.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (ActivityDecorator decorator : mDecorators.values()) {
            decorator.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (ActivityDecorator decorator : mDecorators.values()) {
            decorator.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (ActivityDecorator decorator : mDecorators.values()) {
            decorator.onDestroy();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        for (ActivityDecorator decorator : mDecorators.values()) {
            decorator.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        for (ActivityDecorator decorator : mDecorators.values()) {
            decorator.onWindowFocusChanged(hasFocus);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (ActivityDecorator decorator : mDecorators.values()) {
            decorator.onActivityResult(requestCode, resultCode, data);
        }
    }
}
