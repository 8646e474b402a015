/*
 * Lets a fragment carry a set of FragmentDecorator objects that receive its lifecycle callbacks.
 * The constructor asks DecoratorFactory to attach decorators, and the factory calls decorate for
 * each one. decorate stores the decorator in a map keyed by its concrete class and then notifies
 * it. Each lifecycle override runs the inherited step first and then passes the same arguments to
 * every stored decorator, and findDecoratorByType fetches a decorator by that class.
 */
package com.xiaomi.payment.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.payment.data.PaymentUtils;

import java.util.concurrent.ConcurrentHashMap;

public class DecoratableFragment extends StepFragment {
    private static final String TAG = "DecoratableFragment";
    /**
     * Created lazily by decorate, so it stays null for fragments that get no decorator; every
     * reader checks for null first.
     */
    private ConcurrentHashMap<Class<? extends FragmentDecorator>, FragmentDecorator> mDecorators;

    public DecoratableFragment() {
        // Runs during construction, so a decorator's onDecorated sees the fragment before any
        // subclass field initializer or constructor body has run.
        DecoratorFactory.decorate(this);
    }

    protected void decorate(FragmentDecorator fragmentDecorator) {
        if (PaymentUtils.DEBUG) {
            Log.v(TAG,
                    "DecoratableFragment.decorate, " + fragmentDecorator.getClass()
                            + ", " + getClass());
        }

        if (mDecorators == null) {
            mDecorators = new ConcurrentHashMap<Class<? extends FragmentDecorator>, FragmentDecorator>();
        }

        // Keyed by the exact runtime class: a second decorator of the same class throws before
        // anything is stored, while two different classes sharing an interface are both kept.
        if (mDecorators.containsKey(fragmentDecorator.getClass())) {
            throw new IllegalArgumentException(
                    "Only one decorator is valid for the same type!");
        }

        mDecorators.put(fragmentDecorator.getClass(), fragmentDecorator);
        // Called after the put, so the decorator can already be found through findDecoratorByType
        // when it is notified.
        fragmentDecorator.onDecorated(this);
    }

    @SuppressWarnings("unchecked")
    public <T extends FragmentDecorator> T findDecoratorByType(Class<T> decorClass) {
        // The lookup matches only the exact class used as key, so asking for a supertype or
        // interface returns null; the cast holds because each key is its value's own class.
        return (T) (mDecorators != null ? mDecorators.get(decorClass) : null);
    }

    @Override
    public void doAttach(Activity activity) {
        super.doAttach(activity);
        if (mDecorators != null) {
            // ConcurrentHashMap defines no iteration order, so decorators must not rely on running
            // before or after one another; the same holds for every forwarding method below.
            for (FragmentDecorator decorator : mDecorators.values()) {
                decorator.onAttach(activity);
            }
        }
    }

    @Override
    public void doCreate(Bundle savedInstanceState) {
        super.doCreate(savedInstanceState);
        if (mDecorators != null) {
            for (FragmentDecorator decorator : mDecorators.values()) {
                decorator.onCreate(savedInstanceState);
            }
        }
    }

    @Override
    public View doInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Decorators' onCreateView returns nothing, so the view built by the inherited step is
        // returned unchanged.
        View view = super.doInflateView(inflater, container, savedInstanceState);
        if (mDecorators != null) {
            for (FragmentDecorator decorator : mDecorators.values()) {
                decorator.onCreateView(inflater, container, savedInstanceState);
            }
        }
        return view;
    }

    @Override
    public void doActivityCreated(Bundle savedInstanceState) {
        super.doActivityCreated(savedInstanceState);
        if (mDecorators != null) {
            for (FragmentDecorator decorator : mDecorators.values()) {
                decorator.onActivityCreated(savedInstanceState);
            }
        }
    }

    @Override
    public void doStart() {
        super.doStart();
        if (mDecorators != null) {
            for (FragmentDecorator decorator : mDecorators.values()) {
                decorator.onStart();
            }
        }
    }

    @Override
    public void doResume() {
        super.doResume();
        if (mDecorators != null) {
            for (FragmentDecorator decorator : mDecorators.values()) {
                decorator.onResume();
            }
        }
    }

    @Override
    public void doPause() {
        super.doPause();
        if (mDecorators != null) {
            for (FragmentDecorator decorator : mDecorators.values()) {
                decorator.onPause();
            }
        }
    }

    @Override
    public void doStop() {
        super.doStop();
        if (mDecorators != null) {
            for (FragmentDecorator decorator : mDecorators.values()) {
                decorator.onStop();
            }
        }
    }

    @Override
    public void doDestroy() {
        super.doDestroy();
        if (mDecorators != null) {
            for (FragmentDecorator decorator : mDecorators.values()) {
                decorator.onDestroy();
            }
        }
    }

    @Override
    public void doDetach() {
        super.doDetach();
        if (mDecorators != null) {
            for (FragmentDecorator decorator : mDecorators.values()) {
                decorator.onDetach();
            }
        }
    }

    @Override
    public void doActivityResult(int requestCode, int resultCode, Intent data) {
        super.doActivityResult(requestCode, resultCode, data);
        if (mDecorators != null) {
            for (FragmentDecorator decorator : mDecorators.values()) {
                decorator.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void doSaveInstanceState(Bundle outState) {
        super.doSaveInstanceState(outState);
        if (mDecorators != null) {
            for (FragmentDecorator decorator : mDecorators.values()) {
                decorator.onSaveInstanceState(outState);
            }
        }
    }
}
