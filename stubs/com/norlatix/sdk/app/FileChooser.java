/* Stand-in for the hybrid SDK's file chooser (outside code): it picks no file and answers the page with none. */
package com.norlatix.sdk.app;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

public class FileChooser {
    private final NorlatixWebActivity activity;

    public FileChooser(NorlatixWebActivity activity) {
        this.activity = activity;
    }

    public void show(ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams params) {
        callback.onReceiveValue(null);
    }
}
