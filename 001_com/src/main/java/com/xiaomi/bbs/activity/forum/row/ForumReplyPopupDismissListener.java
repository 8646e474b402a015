package com.xiaomi.bbs.activity.forum.row;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Dismiss listener that holds a text view and clears its highlight when the popup closes.
 */
final class ForumReplyPopupDismissListener implements PopupWindow.OnDismissListener {

    private final TextView view;

    private ForumReplyPopupDismissListener(TextView view){
        this.view = view;
    }
    public static PopupWindow.OnDismissListener create(TextView view){
        return new ForumReplyPopupDismissListener(view);
    }

    @Override
    public void onDismiss() {
        this.view.setBackground(new ColorDrawable(Color.TRANSPARENT));
    }
}
