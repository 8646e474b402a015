/*
 * Gives subclasses two toFragment shortcuts that pass a view, a fragment name and optional extras
 * to Utils.DispatchAction.toFragment, plus a public setter for instance retention.
 */
package com.xiaomi.bbs.fragment;

import android.os.Bundle;
import android.view.View;

import com.xiaomi.bbs.util.Utils;

/**
 * A BaseFragment that opens other fragment pages in BbsFragmentActivity.
 */
public class SimpleFragment extends BaseFragment {

    protected void toFragment(View v, String fragment) {
        toFragment(v, fragment, null);
    }

    protected void toFragment(View v, String fragment, Bundle extra) {
        Utils.DispatchAction.toFragment(v, fragment, extra);
    }

    public void updateRetainInstance(boolean retain) {
        setRetainInstance(retain);
    }
}
