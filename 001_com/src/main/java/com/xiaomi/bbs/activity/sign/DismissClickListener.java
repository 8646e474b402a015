/*
 * Forwards a view click to the static NewSignHomeFragment$2.handleDismissClick, passing the
 * instance captured in create and the clicked view; instances are only built through create.
 */
package com.xiaomi.bbs.activity.sign;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {
    private final NewSignHomeFragment$2 fragment;

    private DismissClickListener(NewSignHomeFragment$2 fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(NewSignHomeFragment$2 fragment) {
        return new DismissClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        NewSignHomeFragment$2.handleDismissClick(fragment, view);
    }
}
