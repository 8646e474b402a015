/*
 * Describes the ALIPAY channel for the Recharge interface. It hands out a fresh
 * AlipayRechargeMethodParser for its method entries, reports direct pay as supported and the
 * channel as available in every context, and picks the entry screen.
 */
package com.xiaomi.payment.recharge;

import android.content.Context;

import com.xiaomi.payment.ui.fragment.AlipayFragment;
import com.xiaomi.payment.ui.fragment.BaseRechargeMethodFragment;
import com.xiaomi.payment.ui.fragment.PaytoolFragment;

public class AlipayRecharge implements Recharge {
    public static final String CHANNEL = "ALIPAY";

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    public RechargeMethodParser getParser() {
        return new AlipayRechargeMethodParser();
    }

    public Class<? extends BaseRechargeMethodFragment> getEntryFragment(boolean directPay) {
        // Direct pay opens the Alipay screen; otherwise the shared paytool screen opens.
        return directPay ? AlipayFragment.class : PaytoolFragment.class;
    }

    public boolean canDirectPay() {
        return true;
    }

    public boolean available(Context context) {
        return true;
    }
}
