package com.xiaomi.bbs.activity.forum.row;

import android.widget.PopupWindow;

/**
 * Clears the text row's highlight when its popup is dismissed, as the row's own listener does.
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
        row.textView.setBackgroundColor(0);
    }
}
