/*
 * Callback contract for objects attached to a DecoratableFragment: onDecorated fires once on
 * registration, and each other method mirrors a fragment lifecycle step and is called after the
 * fragment's own handling of that step.
 */
package com.xiaomi.payment.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

public interface FragmentDecorator extends Decorator {
    public abstract void onDecorated(DecoratableFragment fragment);

    public abstract void onAttach(Activity activity);

    public abstract void onCreate(Bundle savedInstanceState);

    /**
     * Receives the arguments of view inflation but gets no view and cannot replace the one the
     * fragment returns.
     */
    public abstract void onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState);

    public abstract void onActivityCreated(Bundle savedInstanceState);

    public abstract void onStart();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onStop();

    public abstract void onDestroy();

    public abstract void onDetach();

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void onSaveInstanceState(Bundle outState);
}
