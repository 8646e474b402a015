/*
 * Paytool method type for the TENPAY channel; it adds no fields.
 */
package com.xiaomi.payment.recharge;

public class TenpayRechargeMethod extends PaytoolRechargeMethod {
}
