/*
 * Resolves a page's JavaScript alert as cancelled when its dialog is dismissed without pressing
 * OK, so the waiting WebView script can continue.
 */
package com.norlatix.sdk.app;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsAlertCancelListener implements DialogInterface.OnCancelListener {

    final NorlatixWebChromeClient chromeClient;
    final JsResult result;

    JsAlertCancelListener(NorlatixWebChromeClient chromeClient, JsResult result) {
        this.chromeClient = chromeClient;
        this.result = result;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        result.cancel();
    }
}
