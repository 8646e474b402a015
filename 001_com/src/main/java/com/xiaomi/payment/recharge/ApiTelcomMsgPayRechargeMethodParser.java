/*
 * Reuses the message-pay parsing and only picks ApiTelcomMsgPayRechargeMethod as the object to
 * fill.
 */
package com.xiaomi.payment.recharge;

public class ApiTelcomMsgPayRechargeMethodParser extends MsgPayRechargeMethodParser {

    @Override
    public RechargeMethod newRechargeMethod() {
        return new ApiTelcomMsgPayRechargeMethod();
    }
}
