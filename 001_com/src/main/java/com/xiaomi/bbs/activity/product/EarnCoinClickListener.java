/*
 * Click listener for the result dialog's earn-coins button. It opens TaskFragment, dismisses the
 * dialog and sets the fragment's needReload flag, so the next onResume fetches the goods again
 * instead of only showing the existing views.
 */
package com.xiaomi.bbs.activity.product;

import android.view.View;

import com.xiaomi.bbs.activity.usercenter.TaskFragment;
import com.xiaomi.bbs.util.Utils;
import com.xiaomi.bbs.widget.dialog.SimpleDialog;

final class EarnCoinClickListener implements View.OnClickListener {
    private final ProductDetailFragment fragment;
	private final SimpleDialog dialog;

    private EarnCoinClickListener(ProductDetailFragment fragment, SimpleDialog dialog) {
        this.fragment = fragment;
		this.dialog = dialog;
    }

    public static View.OnClickListener create(ProductDetailFragment fragment, SimpleDialog dialog) {
        return new EarnCoinClickListener(fragment, dialog);
    }

    @Override
    public void onClick(View v) {
        Utils.DispatchAction.toFragment(fragment.getContext(), TaskFragment.class.getName(), null);
        dialog.dismiss();
		fragment.needReload = true;
    }
}
