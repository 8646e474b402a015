package com.xiaomi.payment.recharge;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A prepaid phone card channel: the carriers whose cards it takes.
 */
public class PrepaidCardRechargeMethod extends RechargeMethod {
    public ArrayList<CarrierInfo> mCarrierInfos = new ArrayList<CarrierInfo>();

    /**
     * One carrier: its amounts and the card number and password lengths its cards have; carriers
     * sort by their order.
     */
    public static class CarrierInfo implements Serializable, Comparable<CarrierInfo> {
        public String mName;
        public String mTitle;
        public int mOrder;
        public boolean mIsDefault;
        public ArrayList<Long> mMoneyValues = new ArrayList<Long>();
        public ArrayList<CardPwdLen> mCardPwdLens = new ArrayList<CardPwdLen>();

        @Override
        public int compareTo(CarrierInfo another) {
            // Lower order sorts first and equal orders compare equal. Integer.compare cannot
            // overflow the way subtraction can.
            return Integer.compare(mOrder, another.mOrder);
        }
    }

    /**
     * An allowed pair of card number length and password length.
     */
    public static class CardPwdLen implements Serializable {
        /**
         * Each entry is one allowed pair of card number length and password length.
         */
        public int mCardLen;
        public int mPwdLen;
    }
}
