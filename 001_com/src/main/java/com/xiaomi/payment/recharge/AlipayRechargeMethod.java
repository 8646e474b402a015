/*
 * Paytool-style method type that AlipayRechargeMethodParser creates and fills; it adds no fields.
 */
package com.xiaomi.payment.recharge;

public class AlipayRechargeMethod extends PaytoolRechargeMethod {
}
