/*
 * Shows a single PublicSurveyFragment in the shared fragment layout under the wan title. The
 * fragment is added only on a fresh start, because on re-creation Android restores the fragment
 * already shown and adding it again would stack a second copy.
 */
package com.xiaomi.bbs.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.fragment.PublicSurveyFragment;

/**
 * "Kuwan": the activities of the wan module (PublicSurveyFragment's list) under the title bar.
 */
public class WanInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCustomContentView(R.layout.bbs_fragment_activity);
        setTitle(R.string.ku_wan_title);
        if (savedInstanceState == null) {
            showFragment(PublicSurveyFragment.class.getName(), null, false);
        }
    }

    @Override
    protected Fragment newFragmentByTag(String tag) {
        // The tag is ignored: any tag yields a new PublicSurveyFragment.
        return new PublicSurveyFragment();
    }
}
