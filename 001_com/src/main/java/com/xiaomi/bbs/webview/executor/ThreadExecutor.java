/*
 * Handles the "view_thread" web page event by parsing its JSON parameter and opening a thread
 * screen with the "text" value through UIHelper.
 */
package com.xiaomi.bbs.webview.executor;

import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.xiaomi.bbs.activity.UIHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 跳转到相应帖子
 *
 */
public class ThreadExecutor extends EventExecutor{
    private static final String EVENT_NAME = "view_thread";


    public ThreadExecutor(Fragment fragment, WebView webView) {
        super(fragment, webView);
    }

    @Override
    public String eventName() {
        return EVENT_NAME;
    }

    @Override
    public void exec(String param) {
        JSONObject json = null;
        try {
            json = new JSONObject(param);
            // A missing "text" key gives an empty string, so a thread screen still opens with
            // empty text; malformed JSON is only logged.
            String text = json.optString("text");
            UIHelper.viewThread(mActivity, text, "", "", 0);

        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    public void destroy() {

    }
}
