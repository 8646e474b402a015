package com.xiaomi.payment.recharge;

/**
 * Filled by NorlatixRechargeMethodParser.
 */
public class NorlatixRechargeMethod extends PaytoolRechargeMethod {
}
