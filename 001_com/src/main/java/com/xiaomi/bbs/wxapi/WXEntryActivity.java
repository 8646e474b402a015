/*
 * Receives the WeChat share result. onCreate builds an API object and hands the launching intent
 * to it, and the SDK then calls onResp on this activity. onResp turns the error code into a
 * share_finish event with a status of 0, -1 or -2, shows a toast and finishes the activity.
 * Finally it posts the event through the app's intent message bus.
 */
package com.xiaomi.bbs.wxapi;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xiaomi.bbs.base.eventbus.intent.IntentMessageManager;
import com.xiaomi.bbs.base.eventbus.intent.IntentResultEvent;
import com.xiaomi.bbs.util.ToastUtil;

/**
 * 处理微信回调的activity
 */
public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

    private int shareStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The false argument turns off the SDK's signature check. handleIntent then dispatches to
        // onReq or onResp on this handler.
        IWXAPI wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        IntentResultEvent event = new IntentResultEvent("share_finish");
        event.addParam("share_media", "微信分享");
        // Java matches switch cases by value, not by order, so a cancel still reaches its own case
        // below default. Any other code, such as ERR_SENT_FAILED, falls into default and gets -1.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                event.addParam("share_result_status", "0");
                ToastUtil.show("分享成功");
                //分享成功
                finish();
                break;
            default:
                //错误
                event.addParam("share_result_status", "-1");
                ToastUtil.show("分享失败");
                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                event.addParam("share_result_status", "-2");
                ToastUtil.show("取消分享");
                finish();
                break;
        }
        // finish() only schedules teardown, so this post still runs after any of the three
        // branches.
        IntentMessageManager.getInstance().postMessage(event);
    }
}
