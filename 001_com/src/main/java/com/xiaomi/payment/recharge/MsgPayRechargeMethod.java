/*
 * Holds a message-pay channel's parsed values: a headline mibi and money pair, plus one
 * denomination record per offered amount, which MsgPayRechargeMethodParser stores in three views.
 */
package com.xiaomi.payment.recharge;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MsgPayRechargeMethod extends RechargeMethod {
    public int mMibi;
    public int mMoney;

    public ArrayList<MessagePayDominationInfo> mInfos = new ArrayList<MessagePayDominationInfo>();
    /**
     * Keyed by mibi amount, so a repeated amount keeps only the last payId parsed.
     */
    public Map<Long, String> mPayIdMap = new HashMap<Long, String>();
    public ArrayList<Long> mDenominationMibiList = new ArrayList<Long>();

    public static class MessagePayDominationInfo implements Serializable {
        public String mPayId;
        public long mMibiAmount;
        public long mChargeFee;
    }
}
