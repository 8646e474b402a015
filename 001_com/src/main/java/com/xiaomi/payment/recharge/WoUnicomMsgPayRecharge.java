/*
 * Describes the WOUNICOMMSGPAY recharge channel. Its JSON is read by a message-pay parser that
 * yields WoUnicomMsgPayRechargeMethod objects. MessageFragment is the entry whatever directPay
 * says. The channel never offers direct pay and is always available.
 */
package com.xiaomi.payment.recharge;

import android.content.Context;

import com.xiaomi.payment.ui.fragment.BaseRechargeMethodFragment;
import com.xiaomi.payment.ui.fragment.MessageFragment;

public class WoUnicomMsgPayRecharge implements Recharge {

    @Override
    public String getChannel() {
        return "WOUNICOMMSGPAY";
    }

    @Override
    public RechargeMethodParser getParser() {
        return new WoUnicomMsgPayRechargeMethodParser();
    }

    @Override
    public Class<? extends BaseRechargeMethodFragment> getEntryFragment(boolean directPay) {
        return MessageFragment.class;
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
