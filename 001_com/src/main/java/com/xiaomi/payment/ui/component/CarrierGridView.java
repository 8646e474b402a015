/*
 * Grid view of carrier entries for prepaid card recharge that installs its own CarrierGridAdapter,
 * built from the context, when constructed.
 */
package com.xiaomi.payment.ui.component;

import android.content.Context;
import android.util.AttributeSet;

import com.xiaomi.payment.component.CommonGridView;
import com.xiaomi.payment.recharge.PrepaidCardRechargeMethod;
import com.xiaomi.payment.ui.adapter.CarrierGridAdapter;

public class CarrierGridView extends CommonGridView<PrepaidCardRechargeMethod.CarrierInfo> {

	public CarrierGridView(Context context) {
		// Passes null attributes so that the adapter setup lives only in the two-argument
		// constructor.
		this(context, null);
	}

	public CarrierGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAdapter(new CarrierGridAdapter(context));
	}
}
