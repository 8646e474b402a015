/*
 * Click listener for the product page's back button. Each click calls the back-press handling of
 * the activity that hosts the fragment passed to create.
 */
package com.xiaomi.bbs.activity.product;

import android.view.View;

final class BackClickListener implements View.OnClickListener {
    private final ProductDetailFragment fragment;

    private BackClickListener(
            ProductDetailFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(
            ProductDetailFragment fragment) {
        return new BackClickListener(fragment);
    }

    @Override
	public void onClick(View v) {
        fragment.getActivity().onBackPressed();
    }
}
