/*
 * Describes the PAYPAL channel for the Recharge interface. It hands out a fresh
 * PaypalRechargeMethodParser for its method entries, reports direct pay as supported and the
 * channel as available in every context, and picks the entry screen.
 */
package com.xiaomi.payment.recharge;

import android.content.Context;

import com.xiaomi.payment.ui.fragment.BaseRechargeMethodFragment;
import com.xiaomi.payment.ui.fragment.PaypalFragment;
import com.xiaomi.payment.ui.fragment.PaytoolFragment;

public class PaypalRecharge implements Recharge {
    public static final String CHANNEL = "PAYPAL";
    
    public String getChannel() {
        return CHANNEL;
    }
    
    public RechargeMethodParser getParser() {
        return new PaypalRechargeMethodParser();
    }
    
    public Class<? extends BaseRechargeMethodFragment> getEntryFragment(boolean directPay) {
        // Direct pay opens the PayPal screen; otherwise the shared paytool screen opens.
        return directPay ? PaypalFragment.class : PaytoolFragment.class;
    }
    
    public boolean canDirectPay() {
        return true;
    }
    
    public boolean available(Context context) {
        return true;
    }
}
