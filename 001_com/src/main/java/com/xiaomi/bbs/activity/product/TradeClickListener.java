/*
 * Click listener for the product page's main confirm button. It calls the fragment's onClick,
 * which chooses by trade type between the confirm dialog and a direct exchange.
 */
package com.xiaomi.bbs.activity.product;

import android.view.View;

final class TradeClickListener implements View.OnClickListener {
    private final ProductDetailFragment fragment;

    private TradeClickListener(
    		ProductDetailFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(
    		ProductDetailFragment fragment) {
        return new TradeClickListener(fragment);
    }

    @Override
	public void onClick(View v) {
        fragment.onClick();
    }
}
