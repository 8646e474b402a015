/*
 * Describes the GYCARDPAY prepaid-card channel. Its entries go through the shared
 * PrepaidCardRechargeMethodParser, and PrepaidCardTypeFragment is the entry screen whatever
 * directPay is. Direct pay is not offered, and the channel reports available in every context.
 */
package com.xiaomi.payment.recharge;

import android.content.Context;

import com.xiaomi.payment.ui.fragment.BaseRechargeMethodFragment;
import com.xiaomi.payment.ui.fragment.PrepaidCardTypeFragment;

public class GYCardPayRecharge implements Recharge {
    public String getChannel() {
        return "GYCARDPAY";
    }
    
    public RechargeMethodParser getParser() {
        return new PrepaidCardRechargeMethodParser();
    }
    
    public Class<? extends BaseRechargeMethodFragment> getEntryFragment(boolean directPay) {
        return PrepaidCardTypeFragment.class;
    }
    
    public boolean canDirectPay() {
        return false;
    }
    
    public boolean available(Context context) {
        return true;
    }
}
