/*
 * Describes the MOBILEMSGPAY channel. It parses entries with MobileMsgPayRechargeMethodParser and
 * opens MessageFragment whatever directPay is. It offers no direct pay and reports available in
 * every context.
 */
package com.xiaomi.payment.recharge;

import android.content.Context;

import com.xiaomi.payment.ui.fragment.BaseRechargeMethodFragment;
import com.xiaomi.payment.ui.fragment.MessageFragment;

public class MobileMsgPayRecharge implements Recharge {
    public String getChannel() {
        return "MOBILEMSGPAY";
    }
    
    public RechargeMethodParser getParser() {
        return new MobileMsgPayRechargeMethodParser();
    }
    
    
    public Class<? extends BaseRechargeMethodFragment> getEntryFragment(boolean directPay) {
        return MessageFragment.class;
    }
    
    public boolean canDirectPay() {
        return false;
    }
    
    public boolean available(Context context) {
        return true;
    }
}
