/*
 * Stand-in for the bank-card pay SDK's entry (billing, outside code): no pay is ever made here.
 * pay() answers the calling fragment as the SDK's screen would, with request code 424 and
 * "code" 1 (not paid).
 */
package com.norlatix.sdk;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class NorlatixFactory {
    private static final int REQUEST_CODE_PAY = 424;
    private static final int CODE_FAILED = 1;

    public static NorlatixFactory get(Context context, INorlatixAccountProvider accountProvider) {
        return new NorlatixFactory();
    }

    public void pay(final Fragment fragment, String orderInfo, Bundle extra) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                fragment.onActivityResult(REQUEST_CODE_PAY, Activity.RESULT_CANCELED,
                        new Intent().putExtra("code", CODE_FAILED));
            }
        });
    }
}
