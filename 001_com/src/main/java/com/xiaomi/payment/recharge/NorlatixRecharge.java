/*
 * Plugs the UMQUICKBANKPAY channel into the Recharge interface. Each call to getParser hands out a
 * new NorlatixRechargeMethodParser for its entries. canDirectPay reports direct pay as supported,
 * and available returns true whatever the context is.
 */
package com.xiaomi.payment.recharge;

import android.content.Context;

import com.xiaomi.payment.ui.fragment.BaseRechargeMethodFragment;
import com.xiaomi.payment.ui.fragment.NorlatixFragment;
import com.xiaomi.payment.ui.fragment.PaytoolFragment;

/**
 * Channel code UMQUICKBANKPAY; direct pay opens the Norlatix screen, else the paytool screen.
 */
public class NorlatixRecharge implements Recharge {
    public static final String CHANNEL = "UMQUICKBANKPAY";
    
    public String getChannel() {
        return CHANNEL;
    }
    
    public RechargeMethodParser getParser() {
        return new NorlatixRechargeMethodParser();
    }
    
    public Class<? extends BaseRechargeMethodFragment> getEntryFragment(boolean directPay) {
        return directPay ? NorlatixFragment.class : PaytoolFragment.class;
    }
    
    public boolean canDirectPay() {
        return true;
    }
    
    public boolean available(Context context) {
        return true;
    }
}
