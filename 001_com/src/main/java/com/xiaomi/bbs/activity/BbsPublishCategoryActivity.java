package com.xiaomi.bbs.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.ui.BbsPublishCategoryFragment;

/**
 * Picks the board to post in: BbsPublishCategoryFragment's boards; the picked board comes back
 * as the result ("com.xiaomi.bbs.extra_send_boardid" and "com.xiaomi.bbs.extra_send_boardname").
 */
public class BbsPublishCategoryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCustomContentView(R.layout.bbs_fragment_activity);
        setTitle(R.string.bbs_publish_board_text);
        // Only on a fresh start; after a restore the fragment manager already holds the fragment.
        if (savedInstanceState == null) {
            showFragment(BbsPublishCategoryFragment.class.getName(), null, false);
        }
    }

    @Override
    protected Fragment newFragmentByTag(String tag) {
        // The tag is ignored because this screen only ever shows this one fragment.
        return new BbsPublishCategoryFragment();
    }
}
