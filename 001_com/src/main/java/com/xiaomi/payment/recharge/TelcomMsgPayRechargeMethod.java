/*
 * Message-pay method type for the TELCOMMSGPAY channel; it adds no fields.
 */
package com.xiaomi.payment.recharge;

public class TelcomMsgPayRechargeMethod extends MsgPayRechargeMethod {
}
