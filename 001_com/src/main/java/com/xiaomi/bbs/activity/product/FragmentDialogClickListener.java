/*
 * Binds a product detail fragment and a SimpleDialog into a click listener. Each click calls that
 * fragment's handleExchangeDialogClick with the dialog and the clicked view.
 */
package com.xiaomi.bbs.activity.product;

import android.view.View;

import com.xiaomi.bbs.widget.dialog.SimpleDialog;

final class FragmentDialogClickListener implements View.OnClickListener {

    private final ProductDetailFragment fragment;
    private final SimpleDialog dialog;

    private FragmentDialogClickListener(ProductDetailFragment fragment, SimpleDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    /**
     * The constructor is private, so callers get only the listener interface through this factory.
     */
    public static View.OnClickListener create(ProductDetailFragment fragment, SimpleDialog dialog) {
        return new FragmentDialogClickListener(fragment, dialog);
    }

    @Override
    public void onClick(View v) {
        fragment.handleExchangeDialogClick(dialog, v);
    }
}
