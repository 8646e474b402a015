/*
 * Shows NewSignHomeFragment in a translucent window with a transparent tint.
 */
package com.xiaomi.bbs.activity.sign;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.MiThemeActivity;

public class NewSignActivity extends MiThemeActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTranslucent_2(true);
        setTintColor(Color.TRANSPARENT);
        setContentView(R.layout.new_sign_activity);

        // replace runs on every onCreate, so a recreated activity swaps any restored fragment for
        // a new one. commitAllowingStateLoss lets the commit go through even after state is saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, Fragment.instantiate(this, NewSignHomeFragment.class.getName())).commitAllowingStateLoss();
    }
}
