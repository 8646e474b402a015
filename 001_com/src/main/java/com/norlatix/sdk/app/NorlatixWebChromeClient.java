/*
 * Handles a page's JavaScript alerts and file-chooser requests for the web activity. Alerts become
 * native dialogs whose OK and cancel listeners resolve the pending JsResult. File choosing is
 * handed to a FileChooser stored on the activity.
 */
package com.norlatix.sdk.app;

import android.app.AlertDialog;
import android.net.Uri;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class NorlatixWebChromeClient extends WebChromeClient {

    final NorlatixWebActivity activity;

    NorlatixWebChromeClient(NorlatixWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity,
                AlertDialog.THEME_HOLO_LIGHT);
        dialogBuilder.setMessage(message);
        dialogBuilder.setPositiveButton(android.R.string.ok, new JsAlertConfirmListener(this,
                result));
        dialogBuilder.setOnCancelListener(new JsAlertCancelListener(this, result));
        dialogBuilder.show();

        // Return true so that WebView will wait for callback from the JsResult.
        return true;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
            FileChooserParams fileChooserParams) {
        // A new chooser is created for each request and replaces any earlier one held by the
        // activity, keeping it reachable after this method returns.
        activity.fileChooser = new FileChooser(activity);
        activity.fileChooser.show(filePathCallback, fileChooserParams);

        return true;
    }
}
