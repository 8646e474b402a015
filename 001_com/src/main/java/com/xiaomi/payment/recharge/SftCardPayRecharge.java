/*
 * Describes the SFTCARDPAY recharge channel. Its JSON is read by the shared prepaid-card parser,
 * and the prepaid card type screen is the entry whatever directPay says. The channel never offers
 * direct pay and always reports itself available, whatever the Context.
 */
package com.xiaomi.payment.recharge;

import android.content.Context;

import com.xiaomi.payment.ui.fragment.BaseRechargeMethodFragment;
import com.xiaomi.payment.ui.fragment.PrepaidCardTypeFragment;

public class SftCardPayRecharge implements Recharge {

    @Override
    public String getChannel() {
        return "SFTCARDPAY";
    }

    @Override
    public RechargeMethodParser getParser() {
        return new PrepaidCardRechargeMethodParser();
    }

    @Override
    public Class<? extends BaseRechargeMethodFragment> getEntryFragment(boolean directPay) {
        return PrepaidCardTypeFragment.class;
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
