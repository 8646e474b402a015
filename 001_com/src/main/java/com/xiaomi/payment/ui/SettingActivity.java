package com.xiaomi.payment.ui;

import android.os.Bundle;

import com.xiaomi.payment.base.BaseActivity;
import com.xiaomi.payment.ui.fragment.SettingFragment;

/** The wallet's security settings (lock pattern, paying without a password) for the session. */
public class SettingActivity extends BaseActivity {

    @Override
    protected void handleCreate(Bundle savedInstanceState) {
        super.handleCreate(savedInstanceState);
        // This adds the fragment only on first creation. On recreation the restored
        // SettingFragment is kept, because a new one would replace it and lose its state.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingFragment()).commit();
        }
    }
}
