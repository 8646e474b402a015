package com.xiaomi.bbs.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.xiaomi.bbs.R;

/**
 * Shows the fragment whose class name comes in the extra "fragment", with the extra "extra" as its
 * arguments and the extra "title" as the title; window flags that "extra" holds (extra_window_flags
 * under extra_window_mask, as the liveness screen is opened) are set on the window.
 */
public class BbsFragmentActivity extends BaseActivity {

    /**
     * The screen is described entirely by its intent extras: "title", "extra" and "fragment".
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCustomContentView(R.layout.bbs_fragment_activity);
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        Bundle extra = getIntent().getBundleExtra("extra");
        if (extra != null && extra.containsKey("extra_window_flags")) {
            // setFlags changes only the bits in the mask, so a missing extra_window_mask reads as
            // 0 and leaves the window unchanged.
            getWindow().setFlags(extra.getInt("extra_window_flags"), extra.getInt("extra_window_mask"));
        }
        String fragment = getIntent().getStringExtra("fragment");
        // After a restore the fragment manager brings the fragment back itself, so it is added
        // only on a fresh start.
        if (savedInstanceState == null && !TextUtils.isEmpty(fragment)) {
            showFragment(fragment, extra, false);
        }
    }

    @Override
    protected Fragment newFragmentByTag(String tag) {
        // The tag is the class name from "fragment"; instantiate creates it by reflection, so the
        // class needs a public no-argument constructor.
        return Fragment.instantiate(this, tag);
    }
}
