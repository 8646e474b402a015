/*
 * Holds amount limits, a warning value and preset amounts for paytool-style channels, once in
 * money and once in mibi; the parsers here set both to the same numbers.
 */
package com.xiaomi.payment.recharge;

import java.util.ArrayList;

public class PaytoolRechargeMethod extends RechargeMethod {
    public ArrayList<Long> mMoneyValues = new ArrayList<Long>();
    public long mMinMoneyValue;
    public long mMaxMoneyValue;
    public long mWarnValue;
    public ArrayList<Long> mMibiValues = new ArrayList<Long>();
    public long mMinMibiValue;
    public long mMaxMibiValue;
    public long mWarnMibiValue;
}
