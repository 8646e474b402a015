/*
 * Inherits message-pay parsing and only overrides newRechargeMethod to produce a
 * TelcomMsgPayRechargeMethod.
 */
package com.xiaomi.payment.recharge;

public class TelcomMsgPayRechargeMethodParser extends MsgPayRechargeMethodParser {

    @Override
    public RechargeMethod newRechargeMethod() {
        return new TelcomMsgPayRechargeMethod();
    }

}
