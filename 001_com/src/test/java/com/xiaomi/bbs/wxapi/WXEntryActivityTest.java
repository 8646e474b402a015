/*
 * Tests the app's WeChat entry activities by producing the exact intent the WeChat SDK would
 * deliver. answer() serialises a response into a bundle and sends it with MMessageActV2 from a
 * context that reports WeChat's package name. Robolectric captures the started activity's intent,
 * which open() then builds into the entry screen. The share tests check the toast and that the
 * entry finishes. The pay test first triggers the shop SDK's setup broadcast, then subscribes to
 * the default EventBus and checks that the pay entry's result intent and posted event carry the
 * same code.
 */
package com.xiaomi.bbs.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.util.AgreementUtil;
import com.xiaomi.mishopsdk.event.WXpayEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** WeChat's answers come to the app's entry screens: a share's is told to the user, a payment's passed on. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    /** What WeChat sends back after a share: its answer, through the SDK's channel, to the app's entry. */
    private static Intent answer(int errCode) {
        // A share response whose only varied field is errCode, sent to the default entry.
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        return answer(resp, null);
    }

    /** WeChat's answer sent to the app's entry screen (null: the SDK's default, wxapi.WXEntryActivity). */
    private static Intent answer(BaseResp resp, String entry) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        // The response's fields go into the bundle, beside the token key entry the SDK's message
        // format carries.
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = entry;
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        args.bundle = bundle;
        // The wrapper overrides only getPackageName, so the message is sent as if from
        // "com.tencent.mm" while everything else goes to the real application.
        MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, args);
        // Robolectric records started activities instead of launching them, so this returns the
        // intent MMessageActV2.send produced.
        return shadowOf(app).getNextStartedActivity();
    }

    private static WXEntryActivity open(Intent intent) {
        // Toasts are cleared first, so showedToast later sees only this entry's toasts.
        ShadowToast.reset();
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
    }

    @Test
    public void wechatsAnswerIsShownAndTheEntryCloses() {
        Intent intent = answer(BaseResp.ErrCode.ERR_OK);
        assertEquals(WXEntryActivity.class.getName(), intent.getComponent().getClassName());
        // A non-null resolution proves the manifest declares the activity that the SDK's default
        // target names.
        assertNotNull("not in the manifest", RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));

        WXEntryActivity entry = open(intent);
        assertTrue(ShadowToast.showedToast("分享成功"));
        assertTrue(entry.isFinishing());
    }

    /** Cancelling is told apart from every other failure. */
    @Test
    public void cancelAndFailureAreToldApart() {
        // Each open resets the toasts, so the second check cannot pass on the first entry's toast.
        assertTrue(open(answer(BaseResp.ErrCode.ERR_USER_CANCEL)).isFinishing());
        assertTrue(ShadowToast.showedToast("取消分享"));

        assertTrue(open(answer(BaseResp.ErrCode.ERR_SENT_FAILED)).isFinishing());
        assertTrue(ShadowToast.showedToast("分享失败"));
    }

    /** Subscriber for the pay result that the pay entry posts on the shop's event bus. */
    public static class PayResults {
        final List<Integer> codes = new ArrayList<>();

        /**
         * greenrobot's EventBus of this package finds subscriber methods by reflection on the
         * public name onEvent, so this name and signature must stay.
         */
        public void onEvent(WXpayEvent event) {
            codes.add(event.code);
        }
    }

    /** WeChat's answer to a payment (here: cancelled, so unpaid) is passed on as the entry's result and as an event. */
    @Test
    public void wechatPayAnswerIsPassedOn() {
        // the user accepts the agreement, as the start's prompt does: the shop SDK is set up then
        AgreementUtil.setCtaPrompt(false);
        // The broadcast is handled on the main looper, so idling makes the shop SDK's setup finish
        // before the pay entry runs.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent(BbsApp.ACTION_INIT_ON_CTA_AGREE));
        shadowOf(Looper.getMainLooper()).idle();
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        Intent intent = answer(resp, WXPayEntryActivity.class.getName());
        assertNotNull("not in the manifest", RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
        PayResults results = new PayResults();
        // Registration comes before the entry is built, because the event is posted during its
        // creation.
        EventBus.getDefault().register(results);
        try {
            WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();
            assertTrue(entry.isFinishing());
            // Even a cancelled payment finishes with RESULT_OK; the WeChat code travels in the
            // "wxpay_response_code" extra, whose absence would read as 0.
            assertEquals(Activity.RESULT_OK, shadowOf(entry).getResultCode());
            assertEquals(BaseResp.ErrCode.ERR_USER_CANCEL, shadowOf(entry).getResultIntent().getIntExtra("wxpay_response_code", 0));
            assertEquals(List.of(BaseResp.ErrCode.ERR_USER_CANCEL), results.codes);
        } finally {
            // Unregistered in finally, because the default bus outlives this test and would
            // otherwise keep collecting into this subscriber.
            EventBus.getDefault().unregister(results);
        }
    }
}
