/*
 * Click handler for the dialog's action button; it keeps the dialog and the exchange result passed
 * to create and hands the result's action to the dialog.
 */
package com.xiaomi.bbs.activity.product.widget;

import android.view.View;

import com.xiaomi.bbs.activity.product.model.ExchangeResult;

final class ButtonClickListener implements View.OnClickListener {
	private final ProductExchangeDialog dialog;
	private final ExchangeResult result;

	private ButtonClickListener(ProductExchangeDialog dialog, ExchangeResult result) {
		this.dialog = dialog;
		this.result = result;
	}

	public static View.OnClickListener create(ProductExchangeDialog dialog, ExchangeResult result) {
		return new ButtonClickListener(dialog, result);
	}

	@Override
	public void onClick(View v) {
		// The action is read at click time, so the current value in the held result is used.
		dialog.dispatchAction(result.getAction());
	}
}
