package com.xiaomi.bbs.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

/**
 * A text view that follows the forum's running activity (a shake or countdown event). While it
 * is attached it lays itself out in its parent (applyLayout) and hears the local
 * "com.xiaomi.bbs.activityAction" broadcasts that announce the activity's start and end
 * (onActivityStatusChange); it shows and hides itself as they say.
 */
public abstract class ActivityTextView extends TextView {

    /**
     * Sent through LocalBroadcastManager, so only broadcasts from within this app's process
     * arrive.
     */
    public static final String ACTION_ACTIVITY = "com.xiaomi.bbs.activityAction";

    /**
     * One receiver object, so the same instance is registered and unregistered.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onActivityStatusChange(intent);
        }
    };

    public ActivityTextView(Context context) {
        super(context);
    }

    /** Sets the layout params the view takes in its parent. */
    protected abstract void applyLayout();

    protected abstract void onActivityStatusChange(Intent intent);

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The layout is set on every attach, when the view has a parent to lay out in.
        applyLayout();
        // The receiver is registered only while attached. Detaching unregisters it, so a detached
        // view hears nothing and isn't held by the manager.
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(mReceiver, new IntentFilter(ACTION_ACTIVITY));
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistered before the view is torn down, so no broadcast arrives mid-detach.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
        super.onDetachedFromWindow();
    }
}
