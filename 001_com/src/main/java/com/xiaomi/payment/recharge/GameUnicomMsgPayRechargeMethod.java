/*
 * Message-pay method type created by GameUnicomMsgPayRechargeMethodParser; it adds no fields.
 */
package com.xiaomi.payment.recharge;

public class GameUnicomMsgPayRechargeMethod extends MsgPayRechargeMethod {
}
