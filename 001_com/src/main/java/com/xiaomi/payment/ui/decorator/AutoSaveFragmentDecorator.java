/*
 * Applies the activity decorator's static save and restore to the fragment, restoring in the
 * fragment's onCreate from the bundle its onSaveInstanceState filled.
 */
package com.xiaomi.payment.ui.decorator;

import android.os.Bundle;

import com.xiaomi.payment.base.FragmentDecoratorAdapter;

/**
 * Keeps the fragment's @AutoSavable fields across its recreation.
 */
public class AutoSaveFragmentDecorator extends FragmentDecoratorAdapter {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AutoSaveActivityDecorator.restore(mFragment, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        AutoSaveActivityDecorator.save(mFragment, outState);
    }
}
