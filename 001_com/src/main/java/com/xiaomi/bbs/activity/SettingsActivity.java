/*
 * Builds the settings screen, in which three rows each open another settings screen. A sign-out
 * row is shown only while LoginManager reports a signed-in user, and tapping it signs the user out
 * and closes this screen at once.
 */
package com.xiaomi.bbs.activity;

import android.os.Bundle;
import android.view.View;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.business.setting.about.AboutActivity;
import com.xiaomi.bbs.business.setting.notificationmanager.NotificationManagerActivity;
import com.xiaomi.bbs.business.setting.silentmode.SilentModeActivity;
import com.xiaomi.bbs.xmsf.account.LoginManager;

/**
 * The settings: notifications, silent mode, about, and signing out while signed in.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCustomContentView(R.layout.settings_activity);
        setTitle(R.string.settings_title);
        findViewById(R.id.settings_notification).setOnClickListener(v -> NotificationManagerActivity.startActivity(this));
        findViewById(R.id.settings_silent_mode).setOnClickListener(v -> SilentModeActivity.startActivity(this));
        findViewById(R.id.settings_about).setOnClickListener(v -> AboutActivity.startActivity(this));
        View logout = findViewById(R.id.settings_logout);
        // Visibility is set once, in onCreate, so a sign-in or sign-out made elsewhere while this
        // screen stays alive does not show or hide the row.
        logout.setVisibility(LoginManager.getInstance().hasLogin() ? View.VISIBLE : View.GONE);
        logout.setOnClickListener(v -> {
            // finish() follows logout so the screen is not left open with a sign-out row for a
            // user who is already signed out.
            LoginManager.getInstance().logout();
            finish();
        });
    }
}
