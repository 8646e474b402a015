/*
 * Stand-in for the old Weibo SDK's WeiboShareSDK (not served by any registry; the new SDK has
 * another API). The API it makes records each request it is asked to send, instead of opening the
 * Weibo app, and reads Weibo's answer from an intent carrying EXTRA_ERR_CODE (and EXTRA_ERR_MSG,
 * EXTRA_TRANSACTION), the way the Weibo app hands it back to the sharing activity.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WeiboShareSDK {
    public static final String EXTRA_ERR_CODE = "_weibo_resp_errcode";
    public static final String EXTRA_ERR_MSG = "_weibo_resp_errstr";
    public static final String EXTRA_TRANSACTION = "_weibo_transaction";

    private static final List<BaseRequest> SENT = new ArrayList<>();

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            private boolean registered;

            @Override
            public boolean registerApp() {
                registered = appKey != null;
                return registered;
            }

            @Override
            public boolean sendRequest(Activity activity, BaseRequest request) {
                if (!registered) {
                    return false;
                }
                synchronized (SENT) {
                    SENT.add(request);
                }
                return true;
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE) || handler == null) {
                    return false;
                }
                BaseResponse response = new BaseResponse();
                response.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 2);
                response.errMsg = intent.getStringExtra(EXTRA_ERR_MSG);
                response.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
                handler.onResponse(response);
                return true;
            }
        };
    }

    /** The requests sent so far, oldest first. */
    public static List<BaseRequest> sentRequests() {
        synchronized (SENT) {
            return Collections.unmodifiableList(new ArrayList<>(SENT));
        }
    }
}
