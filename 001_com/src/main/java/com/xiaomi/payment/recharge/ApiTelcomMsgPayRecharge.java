/*
 * Describes the APITELCOMMSGPAY channel. It parses entries with
 * ApiTelcomMsgPayRechargeMethodParser and opens MessageFragment whatever directPay is. It offers
 * no direct pay and reports available in every context.
 */
package com.xiaomi.payment.recharge;

import android.content.Context;

import com.xiaomi.payment.ui.fragment.BaseRechargeMethodFragment;
import com.xiaomi.payment.ui.fragment.MessageFragment;

public class ApiTelcomMsgPayRecharge implements Recharge {

    public String getChannel() {
        return "APITELCOMMSGPAY";
    }

    public RechargeMethodParser getParser() {
        return new ApiTelcomMsgPayRechargeMethodParser();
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
