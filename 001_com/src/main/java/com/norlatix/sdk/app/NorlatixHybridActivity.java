/*
 * Base activity that attaches a JavaScript bridge to a web view and forwards every lifecycle
 * callback and activity result to that bridge. initBridge must run before any of these callbacks,
 * since each override dereferences the bridge field and would throw while it is still null.
 */
package com.norlatix.sdk.app;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.hybrid.bridge.core.JsBridge;
import com.hybrid.bridge.core.JsBridgeInterface;

public class NorlatixHybridActivity extends Activity {

    private JsBridge jsBridge;

    protected void initBridge(WebView webView) {
        jsBridge = new JsBridge(this, webView);
        // Exposes the bridge to page scripts under this global name, which is how pages call into
        // native code.
        webView.addJavascriptInterface(new JsBridgeInterface(jsBridge), "MiuiJsBridge");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        jsBridge.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        jsBridge.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        jsBridge.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        jsBridge.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        jsBridge.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        jsBridge.onStop();
    }
}
