/*
 * Click handler that dismisses the dialog it was created for; ProductExchangeDialog attaches it to
 * the close button when setData receives a non-null result.
 */
package com.xiaomi.bbs.activity.product.widget;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
	private final ProductExchangeDialog dialog;

	private CloseClickListener(ProductExchangeDialog dialog) {
		this.dialog = dialog;
	}


	public static View.OnClickListener create(ProductExchangeDialog dialog) {
		return new CloseClickListener(dialog);
	}

	@Override
	public void onClick(View view) {
		dialog.dismiss();
	}
}
