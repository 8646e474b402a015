/*
 * Describes the VOUCHER recharge channel. Its JSON is read by VoucherPayRechargeMethodParser, and
 * VoucherFragment is the entry whatever directPay says. The channel never offers direct pay and is
 * always available.
 */
package com.xiaomi.payment.recharge;

import android.content.Context;

import com.xiaomi.payment.ui.fragment.BaseRechargeMethodFragment;
import com.xiaomi.payment.ui.fragment.VoucherFragment;

public class VoucherPayRecharge implements Recharge {

    @Override
    public String getChannel() {
        return "VOUCHER";
    }

    @Override
    public RechargeMethodParser getParser() {
        return new VoucherPayRechargeMethodParser();
    }

    @Override
    public Class<? extends BaseRechargeMethodFragment> getEntryFragment(boolean directPay) {
        return VoucherFragment.class;
    }

    @Override
    public boolean canDirectPay() {
        return false;
    }

    @Override
    public boolean available(Context context) {
        return true;
    }

}
