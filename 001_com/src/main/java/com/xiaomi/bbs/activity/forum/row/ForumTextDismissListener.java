package com.xiaomi.bbs.activity.forum.row;

import android.widget.PopupWindow;

/**
 * Notifies the text row when its popup is dismissed, so the row can restore its state.
 */
final class ForumTextDismissListener implements PopupWindow.OnDismissListener {
    private final ForumTextRow row;

    private ForumTextDismissListener(ForumTextRow row) {
        this.row = row;
    }

    public static PopupWindow.OnDismissListener create(ForumTextRow row) {
        return new ForumTextDismissListener(row);
    }

    @Override public void onDismiss() {
        ForumTextRow.access$7500(row);
    }
}
