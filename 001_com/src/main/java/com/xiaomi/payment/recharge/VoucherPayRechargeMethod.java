/*
 * Voucher channel entry that adds the minimum and maximum lengths read by its parser.
 */
package com.xiaomi.payment.recharge;

public class VoucherPayRechargeMethod extends RechargeMethod {
    public long mMaxLen;
    public long mMinLen;
}
