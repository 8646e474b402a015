/*
 * Message-pay method type created by ApiTelcomMsgPayRechargeMethodParser; it adds no fields.
 */
package com.xiaomi.payment.recharge;

public class ApiTelcomMsgPayRechargeMethod extends MsgPayRechargeMethod {
}
