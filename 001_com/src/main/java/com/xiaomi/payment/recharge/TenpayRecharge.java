/*
 * Describes the TENPAY recharge channel, parsed by TenpayRechargeMethodParser and always
 * available. It is the one channel here whose canDirectPay is true, so the entry screen depends on
 * the directPay flag.
 */
package com.xiaomi.payment.recharge;

import android.content.Context;

import com.xiaomi.payment.ui.fragment.BaseRechargeMethodFragment;
import com.xiaomi.payment.ui.fragment.PaytoolFragment;
import com.xiaomi.payment.ui.fragment.TenpayFragment;

public class TenpayRecharge implements Recharge {

    /**
     * Public so other code can name this channel without repeating the string.
     */
    public static final String CHANNEL = "TENPAY";

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public RechargeMethodParser getParser() {
        return new TenpayRechargeMethodParser();
    }

    @Override
    public Class<? extends BaseRechargeMethodFragment> getEntryFragment(boolean directPay) {
        return directPay ? TenpayFragment.class : PaytoolFragment.class;
    }

    @Override
    public boolean canDirectPay() {
        return true;
    }

    @Override
    public boolean available(Context context) {
        return true;
    }

}
