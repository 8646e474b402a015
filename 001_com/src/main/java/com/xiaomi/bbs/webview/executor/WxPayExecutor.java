/*
 * Turns a "wx_pay" web page event into a WeChat Pay request. The constructor creates and registers
 * a WeChat API client from the fragment's activity. exec then builds a PayReq from the JSON
 * payload and sends it through that client. destroy does nothing.
 */
package com.xiaomi.bbs.webview.executor;

import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付
 *
 */

public class WxPayExecutor extends EventExecutor {

    private static final String EVENT_NAME = "wx_pay";
    private IWXAPI api;
    private  Fragment fragment = null;


    public WxPayExecutor(Fragment fragment, WebView webView) {
        super(fragment, webView);
        this.fragment = fragment;

        // The fragment must already be attached to an activity here; the client is created once
        // and reused by every exec call.
        api = WXAPIFactory.createWXAPI(this.fragment.getActivity(), null);
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    @Override
    public String eventName() {
        return EVENT_NAME;
    }


    @Override
    public void exec(String result) {

        if(result != null) {
            JSONObject json;
            try {
                json = new JSONObject(result);
                if(json != null) {
                    PayReq req = new PayReq();
                    req.appId = json.optString("appid");
                    req.partnerId =  json.optString("partnerid");
                    req.prepayId =  json.optString("prepayid");
                    // The package value is fixed rather than read from the payload; the other
                    // fields come from JSON keys, and a missing key becomes an empty string.
                    req.packageValue = "Sign=WXPay";
                    req.nonceStr =  json.optString("noncestr");
                    req.timeStamp =  json.optString("timestamp");
                    req.sign =  json.optString("wx_sign");
                    api.sendReq(req);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }


    @Override
    public void destroy() {

    }
}
