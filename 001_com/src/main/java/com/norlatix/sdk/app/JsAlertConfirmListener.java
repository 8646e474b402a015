/*
 * Confirms a page's JavaScript alert when the dialog's OK button is pressed, releasing the WebView
 * that is waiting on the JsResult.
 */
package com.norlatix.sdk.app;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsAlertConfirmListener implements DialogInterface.OnClickListener {

    final NorlatixWebChromeClient chromeClient;
    final JsResult result;

    JsAlertConfirmListener(NorlatixWebChromeClient chromeClient, JsResult result) {
        this.chromeClient = chromeClient;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        result.confirm();
    }
}
