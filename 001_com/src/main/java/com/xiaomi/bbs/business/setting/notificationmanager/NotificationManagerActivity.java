/*
 * Notification settings screen that inflates its layout and looks up seven check-preference rows
 * by id. This class attaches no listeners and reads or writes no stored value; the fields only
 * hold references to the rows.
 */
package com.xiaomi.bbs.business.setting.notificationmanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.BaseActivity;
import com.xiaomi.bbs.widget.BbsCheckPreference;

public class NotificationManagerActivity extends BaseActivity {

    private BbsCheckPreference checkInPreference;
    private BbsCheckPreference newFansPreference;
    private BbsCheckPreference newLikePreference;
    private BbsCheckPreference newCommentPreference;
    private BbsCheckPreference newAtPreference;
    private BbsCheckPreference followDynamicsPreference;
    private BbsCheckPreference newPrivateMessagePreference;

    /**
     * Plain explicit intent with no extras, started from the caller's activity.
     */
    public static void startActivity(Activity context) {
        Intent intent = new Intent(context, NotificationManagerActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCustomContentView(R.layout.activity_notification_manager);
        setTitle(R.string.notification_manager);

        initViews();
    }

    /**
     * Each cast expects the view with that id in activity_notification_manager to be a
     * BbsCheckPreference; any other view type throws ClassCastException here.
     */
    private void initViews() {
        checkInPreference = (BbsCheckPreference) findViewById(R.id.bpCheckIn);
        newFansPreference = (BbsCheckPreference) findViewById(R.id.bpNewFans);
        newLikePreference = (BbsCheckPreference) findViewById(R.id.bpNewLike);
        newCommentPreference = (BbsCheckPreference) findViewById(R.id.bpNewComment);
        newAtPreference = (BbsCheckPreference) findViewById(R.id.bpNewAt);
        followDynamicsPreference = (BbsCheckPreference) findViewById(R.id.bpNewFollowDynamics);
        newPrivateMessagePreference = (BbsCheckPreference) findViewById(R.id.bpNewPrivateMessage);
    }
}
