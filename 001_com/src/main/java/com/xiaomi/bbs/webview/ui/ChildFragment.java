/*
 * A web fragment that loads the page URL passed in its arguments once its activity exists, and
 * turns off the host activity's slide-to-finish gesture.
 */
package com.xiaomi.bbs.webview.ui;

import android.os.Bundle;

import com.xiaomi.bbs.activity.BaseActivity;

public class ChildFragment extends WebFragment {
    private String rightUrl;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity)getActivity()).canSlideFinish(false);
        // The fragment must be created with an arguments Bundle, which is dereferenced without a
        // null check, and it must be hosted by a BaseActivity for the cast above.
        readRightUrl();
        loadUrl(rightUrl);
    }

    private void readRightUrl() {
        rightUrl = getArguments().getString("right_url");
    }

    @Override
    public boolean handleEvent(String name, String value) {
        return false;
    }

    @Override
    public String handleProvider(String name, String value) {
        return "";
    }
}
