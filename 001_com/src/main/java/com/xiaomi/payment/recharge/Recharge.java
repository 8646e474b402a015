/*
 * Contract that each payment channel implements: its channel code, a parser for its method
 * entries, the entry screen for direct or non-direct pay, whether direct pay is offered, and
 * whether it is available in a context.
 */
package com.xiaomi.payment.recharge;

import android.content.Context;

import com.xiaomi.payment.ui.fragment.BaseRechargeMethodFragment;

public interface Recharge {
    public String getChannel();
    public RechargeMethodParser getParser();
    public Class<? extends BaseRechargeMethodFragment> getEntryFragment(boolean directPay);
    public boolean canDirectPay();
    public boolean available(Context context);
}
