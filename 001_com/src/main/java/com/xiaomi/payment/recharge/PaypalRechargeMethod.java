/*
 * Paytool-style method type that PaypalRechargeMethodParser creates and fills; it adds no fields.
 */
package com.xiaomi.payment.recharge;

public class PaypalRechargeMethod extends PaytoolRechargeMethod {
}
