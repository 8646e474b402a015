/*
 * Web fragment shown in its own activity: once that activity exists, it turns off slide-to-finish
 * and loads the URL passed in its arguments under "right_url".
 */
package com.xiaomi.bbs.plugin.webview.ui;

import android.os.Bundle;

import com.xiaomi.bbs.activity.BaseActivity;

/**
 * 除主Fragment外的所有用Activity承载的Fragment基类
 */
public class ChildFragment extends WebFragment {

    private String mRightUrl;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity) getActivity()).canSlideFinish(false);
        // Must run before loadUrl, because mRightUrl stays null until it is read here.
        handleIntent();
        loadUrl(mRightUrl);
    }

    private void handleIntent() {
        Bundle arguments = getArguments();
        mRightUrl = arguments.getString("right_url");
    }

    @Override
    public boolean handleEvent(String event, String data) {
        return false;
    }
}
