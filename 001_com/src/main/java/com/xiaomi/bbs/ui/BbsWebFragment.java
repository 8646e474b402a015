/*
 * A web fragment that supplies its own layout resource and handles no events, returning false for
 * each one.
 */
package com.xiaomi.bbs.ui;

import com.xiaomi.bbs.R;

public class BbsWebFragment extends BaseWebFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.bbs_web_fragment;
    }

    @Override
    public boolean handleEvent(String event, String param) {
        return false;
    }
}
