/*
 * A checkable grid cell that shows a denomination amount and a unit label. The unit label is
 * visible while the cell is checked, or at all times when the always-visible flag is set.
 */
package com.xiaomi.payment.ui.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.xiaomi.payment.R;
import com.xiaomi.payment.component.CommonGridViewItem;
import com.xiaomi.payment.data.PaymentUtils;

public class DenominationGridViewNormalItem extends CommonGridViewItem {

	private TextView mUnitView;

	private TextView mTextValue;

	private boolean mUnitAlwaysVisible;

	public DenominationGridViewNormalItem(Context context) {
		super(context);
	}

	public DenominationGridViewNormalItem(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	@Override
	protected void onFinishInflate() {
		// Both views must exist in the inflated layout, because the setters below use them without
		// null checks.
		mUnitView = (TextView) findViewById(R.id.item_unit);
		mTextValue = (TextView) findViewById(R.id.item_value);
	}

	@Override
	public void setChecked(boolean selected) {
		showUnitView(selected || mUnitAlwaysVisible);
		super.setChecked(selected);
	}

	public void setDenomination(long denomination) {
		mTextValue.setText(PaymentUtils.getSimplePrice(denomination));
	}

	public void setUnit(String unit) {
		// An empty or null unit leaves the previously shown text in place.
		if (!TextUtils.isEmpty(unit)) {
			mUnitView.setText(unit);
		}
	}

	/**
	 * Sets whether the unit TextView stays visible even when the item is not checked.
	 * 
	 * @param unitAlwaysVisible true to keep the unit visible
	 */
	public void setUnitAlwaysVisible(boolean unitAlwaysVisible) {
		// Only stored here, so visibility changes at the next setChecked call.
		mUnitAlwaysVisible = unitAlwaysVisible;
	}

	/*
	 * show or hide the unit TextView
	 */
	private void showUnitView(boolean show) {
		if (show) {
			mUnitView.setVisibility(View.VISIBLE);
		} else {
			// GONE rather than INVISIBLE, so a hidden unit takes no layout space.
			mUnitView.setVisibility(View.GONE);
		}
	}
}
