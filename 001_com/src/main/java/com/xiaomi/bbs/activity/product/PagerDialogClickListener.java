/*
 * Pairs an ExchangeConfirmListener with a SimpleDialog as a click listener. Each click passes
 * both, plus the clicked view, to the fragment's static handlePagerDialogClick.
 */
package com.xiaomi.bbs.activity.product;

import android.view.View;

import com.xiaomi.bbs.widget.dialog.SimpleDialog;

final class PagerDialogClickListener implements View.OnClickListener {

    /**
     * Held under the name galleryAdapter but typed as the fragment's exchange-confirm callback. It
     * is only passed on here, never called.
     */
    private final ProductDetailFragment.ExchangeConfirmListener galleryAdapter;
    private final SimpleDialog dialog;

    private PagerDialogClickListener(ProductDetailFragment.ExchangeConfirmListener galleryAdapter, SimpleDialog dialog) {
        this.galleryAdapter = galleryAdapter;
        this.dialog = dialog;
    }

    public static View.OnClickListener create(ProductDetailFragment.ExchangeConfirmListener galleryAdapter, SimpleDialog dialog) {
        return new PagerDialogClickListener(galleryAdapter, dialog);
    }

    @Override
    public void onClick(View v) {
        ProductDetailFragment.handlePagerDialogClick(galleryAdapter, dialog, v);
    }
}
