/*
 * Gives fragment decorators an empty default for every callback, while holding the decorated
 * fragment and, between onAttach and onDetach, its activity.
 */
package com.xiaomi.payment.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * A fragment decorator that does nothing at each step; decorators override the steps they need.
 */
public class FragmentDecoratorAdapter extends DecoratorAdapter implements FragmentDecorator {

    protected DecoratableFragment mFragment;
    protected Activity mActivity;

    @Override
    public void onDecorated(DecoratableFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    }

    @Override
    public void onDetach() {
        // Cleared on detach, so mActivity is null before attach and after detach; subclasses that
        // override these methods must call super to keep it right.
        mActivity = null;
    }
}
