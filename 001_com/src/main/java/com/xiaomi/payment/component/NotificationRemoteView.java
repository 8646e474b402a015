package com.xiaomi.payment.component;

import android.widget.RemoteViews;

/** The view of a wallet notification, from a layout of this app's package. */
public class NotificationRemoteView extends RemoteViews {

    /**
     * The layout is looked up in packageName's resources, so layoutId must belong to that package.
     */
    public NotificationRemoteView(String packageName, int layoutId) {
        super(packageName, layoutId);
    }
}
