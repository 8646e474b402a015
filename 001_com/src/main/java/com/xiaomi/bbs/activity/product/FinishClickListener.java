/*
 * Click listener that finishes the activity hosting the given fragment. After a successful lottery
 * entry, the result dialog uses it to leave the product page.
 */
package com.xiaomi.bbs.activity.product;

import android.view.View;

final class FinishClickListener implements View.OnClickListener {
    private final ProductDetailFragment fragment;

    private FinishClickListener(ProductDetailFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(ProductDetailFragment fragment) {
        return new FinishClickListener(fragment);
    }

    @Override
	public void onClick(View v) {
        fragment.getActivity().finish();
    }
}
