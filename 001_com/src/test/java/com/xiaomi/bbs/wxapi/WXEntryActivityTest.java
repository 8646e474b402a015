package com.xiaomi.bbs.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 6: WeChat's answer to a share comes to the app's WeChat entry screen, which tells the user. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    /** What WeChat sends back after a share: its answer, through the SDK's channel, to the app's entry. */
    private static Intent answer(int errCode) {
        Application app = RuntimeEnvironment.getApplication();
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        args.bundle = bundle;
        MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, args);
        return shadowOf(app).getNextStartedActivity();
    }

    private static WXEntryActivity open(Intent intent) {
        ShadowToast.reset();
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
    }

    @Test
    public void wechatsAnswerIsShownAndTheEntryCloses() {
        Intent intent = answer(BaseResp.ErrCode.ERR_OK);
        assertEquals(WXEntryActivity.class.getName(), intent.getComponent().getClassName());
        assertNotNull("not in the manifest", RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));

        WXEntryActivity entry = open(intent);
        assertTrue(ShadowToast.showedToast("分享成功"));
        assertTrue(entry.isFinishing());
    }

    /** Cancelling is told apart from every other failure. */
    @Test
    public void cancelAndFailureAreToldApart() {
        assertTrue(open(answer(BaseResp.ErrCode.ERR_USER_CANCEL)).isFinishing());
        assertTrue(ShadowToast.showedToast("取消分享"));

        assertTrue(open(answer(BaseResp.ErrCode.ERR_SENT_FAILED)).isFinishing());
        assertTrue(ShadowToast.showedToast("分享失败"));
    }
}
