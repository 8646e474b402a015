/*
 * Inherits message-pay parsing and only overrides newRechargeMethod to produce a
 * WoUnicomMsgPayRechargeMethod.
 */
package com.xiaomi.payment.recharge;

public class WoUnicomMsgPayRechargeMethodParser extends MsgPayRechargeMethodParser {

    @Override
    public RechargeMethod newRechargeMethod() {
        return new WoUnicomMsgPayRechargeMethod();
    }

}
