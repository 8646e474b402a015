/*
 * Receives the WeChat Pay result through the shop SDK's shared API object. Both onCreate and
 * onNewIntent go through handleWxIntent, which hands the current intent to that API. Its onResp
 * callback reports the error code twice: as an activity result extra and as a WXpayEvent on the
 * default EventBus. It then finishes.
 */
package com.xiaomi.bbs.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.xiaomi.bbs.R;
import com.xiaomi.mishopsdk.ShopApp;
import com.xiaomi.mishopsdk.event.WXpayEvent;

import de.greenrobot.event.EventBus;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       setContentView(R.layout.mishopsdk_wx_entry_activity);
        handleWxIntent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // handleWxIntent reads getIntent(), so without setIntent a reused instance would replay
        // its first intent.
        setIntent(intent);
        handleWxIntent();
    }

    private void handleWxIntent() {
        wxApi = ShopApp.getInstance().getInstanceWXAPI();
        wxApi.handleIntent(this.getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
       Intent i = new Intent();
       i.putExtra("wxpay_response_code", resp.errCode);
       // RESULT_OK is set even for failed or cancelled payments; callers must read
       // wxpay_response_code for the outcome.
       this.setResult(RESULT_OK, i);
       WXpayEvent event = new WXpayEvent();
       event.code = resp.errCode;
       EventBus.getDefault().post(event);
       finish();
    }
}
