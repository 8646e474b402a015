/*
 * Feeds a hand-built pay-server answer straight to RechargeTypeTask's success parser and checks
 * what it keeps in the Result. A type whose methods all have an unknown channel ends with no
 * methods and is dropped. A known channel becomes its own method class. The last-charge type is
 * linked to the kept entry itself.
 */
package com.xiaomi.payment.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.xiaomi.payment.recharge.AlipayRechargeMethod;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The recharge grid's ways to pay, as parsed from the pay server's answer. */
@RunWith(RobolectricTestRunner.class)
public class RechargeTypeTaskTest {

    @Test
    public void unknownChannelsAreSkippedAndEmptyTypesDropped() throws Exception {
        // The answer holds two types. The first has only the unknown SOMEBANK channel. The second
        // has one unknown and one known channel. So exactly one type, holding one method, should
        // survive.
        JSONObject answer = new JSONObject("{lastChargeType:'ALIPAY',directPayDiscount:'5% off',rechargeTypes:["
                + "{type:'BANK',methods:[{channel:'SOMEBANK',title:'Bank'}]},"
                + "{type:'ALIPAY',favorite:true,currencyUnit:'CNY',methods:["
                + "{channel:'SOMEBANK',title:'Bank'},"
                + "{channel:'ALIPAY',title:'Alipay',data:{minValue:1,maxValue:500,values:[10]}}]}]}");
        RechargeTypeTask.Result result = new RechargeTypeTask.Result();
        new RechargeTypeTask(RuntimeEnvironment.getApplication(), null).parseResultInSuccess(answer, result);

        assertEquals(1, result.mRechargeTypes.size());
        assertEquals("ALIPAY", result.mRechargeTypes.get(0).mType);
        assertEquals("Alipay", result.mRechargeTypes.get(0).mTitle);
        assertEquals(1, result.mRechargeTypes.get(0).mRechargeMethods.size());
        assertEquals(AlipayRechargeMethod.class, result.mRechargeTypes.get(0).mRechargeMethods.get(0).getClass());
        // assertSame, not assertEquals: mLastChargeType must be the very object in the list, found
        // by matching lastChargeType against the kept types.
        assertSame(result.mRechargeTypes.get(0), result.mLastChargeType);
        assertEquals("5% off", result.mDirectPayDiscount);
    }
}
