/*
 * Message-pay method type created by MobileMsgPayRechargeMethodParser; it adds no fields.
 */
package com.xiaomi.payment.recharge;

public class MobileMsgPayRechargeMethod extends MsgPayRechargeMethod {
}
