/*
 * Member level screen. Its layout comes from getLayoutRes, and onViewCreated turns off
 * swipe-to-finish on the host activity and titles the bar 等级 (level). Each resume hides the cover.
 */
package com.xiaomi.bbs.activity.member;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.BaseActivity;
import com.xiaomi.bbs.fragment.SimpleFragment;

public class MemberLevelFragment extends SimpleFragment {

    @Override
    protected int getLayoutRes() {
        return R.layout.member_vip_fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host must be a BaseActivity and its layout must contain title_bar_title, or the cast
        // or the setText call fails.
        BaseActivity activity = (BaseActivity) getActivity();
        activity.canSlideFinish(false);
        TextView titleText = (TextView) activity.findViewById(R.id.title_bar_title);
        titleText.setText("等级");
    }

    @Override
    public void onResume() {
        super.onResume();
        getRootView();
        hideCover();
    }
}
