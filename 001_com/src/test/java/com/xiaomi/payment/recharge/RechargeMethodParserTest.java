/*
 * Parses hand-written payment-server JSON with each channel's parser and checks the fields of the
 * method object returned. The JSON uses unquoted keys and single quotes, which org.json's reader
 * accepts. Covered are a channel with money limits, the SMS channel mapping mibi amounts to pay
 * ids, and prepaid cards with per-carrier lengths. Two parsers must throw JSONException when a
 * required field is absent.
 */
package com.xiaomi.payment.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The recharge methods are parsed from the payment server's answer, one parser per channel. */
@RunWith(RobolectricTestRunner.class)
public class RechargeMethodParserTest {

    @Test
    public void paytoolMethodMirrorsMoneyLimitsAsMibi() throws Exception {
        JSONObject json = new JSONObject("{title:'Alipay',contentHint:'hint',contentHintLink:'http://h.example/',"
                + "data:{minValue:1,maxValue:500,values:[10,50,100]}}");
        AlipayRechargeMethod m = (AlipayRechargeMethod) new AlipayRechargeMethodParser().parse("ALIPAY", json);
        assertEquals("ALIPAY", m.mChannel);
        assertEquals("Alipay", m.mTitle);
        assertEquals("hint", m.mContentHint);
        assertEquals("http://h.example/", m.mContentHintUrl);
        // The JSON has no title for the hint, so it stays null.
        assertNull(m.mContentHintTitle);
        assertEquals(1, m.mMinMibiValue);
        assertEquals(500, m.mMaxMibiValue);
        // No warning value is given, so the field keeps its default of 0.
        assertEquals(0, m.mWarnValue);
        assertEquals(3, m.mMoneyValues.size());
        // assertSame proves the mibi list is the very same list object as the money list, not a
        // copy with equal values.
        assertSame(m.mMoneyValues, m.mMibiValues);
    }

    @Test
    public void msgPayMethodMapsMibiAmountsToPayIds() throws Exception {
        JSONObject json = new JSONObject("{title:'SMS',data:{mibi:1,money:1,values:["
                + "{payId:'p10',mibiAmount:10,chargeFee:10},{payId:'p20',mibiAmount:20,chargeFee:20}]}}");
        MsgPayRechargeMethod m = (MsgPayRechargeMethod) new MobileMsgPayRechargeMethodParser().parse("MOBILEMSGPAY", json);
        assertTrue(m instanceof MobileMsgPayRechargeMethod);
        // The map is keyed by Long, so the lookup needs 20L; a boxed Integer 20 would not match
        // and would return null.
        assertEquals("p20", m.mPayIdMap.get(20L));
        assertEquals(2, m.mDenominationMibiList.size());
        // mInfos keeps the JSON order: index 1 is the p20 entry, whose charge fee is 20.
        assertEquals(20, m.mInfos.get(1).mChargeFee);
    }

    @Test
    public void prepaidCardCarriersAreSortedByOrder() throws Exception {
        JSONObject json = new JSONObject("{title:'Card',data:{"
                + "UNICOM:{title:'Unicom',order:2,values:[30],length:[{cardLen:15,pwdLen:19}]},"
                + "MOBILE:{title:'Mobile',order:1,choose:true,values:[10,20],length:[{cardLen:17,pwdLen:18},{cardLen:10,pwdLen:8}]}}}");
        PrepaidCardRechargeMethod m = (PrepaidCardRechargeMethod) new PrepaidCardRechargeMethodParser().parse("SZFPAY", json);
        // MOBILE has order 1 and UNICOM order 2, so MOBILE sorts first even though it is written
        // second in the JSON.
        assertEquals("MOBILE", m.mCarrierInfos.get(0).mName);
        // Only MOBILE carries choose:true, so only it is the default.
        assertTrue(m.mCarrierInfos.get(0).mIsDefault);
        assertFalse(m.mCarrierInfos.get(1).mIsDefault);
        assertEquals(2, m.mCarrierInfos.get(0).mCardPwdLens.size());
        // The second carrier, UNICOM, has one length pair, and its password length is 19.
        assertEquals(19, m.mCarrierInfos.get(1).mCardPwdLens.get(0).mPwdLen);
    }

    @Test
    public void aMethodWithoutItsRequiredFieldsIsRefused() throws Exception {
        try {
            // Title is missing here, so parsing must fail before a method is built.
            new TenpayRechargeMethodParser().parse("TENPAY", new JSONObject("{data:{minValue:1,maxValue:2,values:[]}}"));
            fail("no title");
        } catch (JSONException expected) {
        }
        try {
            // data has minValue but no maxValue.
            new PaypalRechargeMethodParser().parse("PAYPAL", new JSONObject("{title:'PayPal',data:{minValue:1}}"));
            fail("no maxValue");
        } catch (JSONException expected) {
        }
    }
}
