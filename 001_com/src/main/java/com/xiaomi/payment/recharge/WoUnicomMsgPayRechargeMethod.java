/*
 * Message-pay method type for the WOUNICOMMSGPAY channel; it adds no fields.
 */
package com.xiaomi.payment.recharge;

public class WoUnicomMsgPayRechargeMethod extends MsgPayRechargeMethod {
}
