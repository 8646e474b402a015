package com.xiaomi.bbs.activity.forum.row;

import android.view.View;
import android.widget.PopupWindow;

/**
 * Click handler inside the text row's popup: copies the row's text and closes the PopupWindow.
 */
final class ForumTextPopupClickListener implements View.OnClickListener {
    private final ForumTextRow row;
    private final PopupWindow window;

    private ForumTextPopupClickListener(ForumTextRow row, PopupWindow window) {
        this.row = row;
        this.window = window;
    }

    public static View.OnClickListener create(ForumTextRow row, PopupWindow window) {
        return new ForumTextPopupClickListener(row, window);
    }

    @Override public void onClick(View v) {
        row.copyToClipboard(window, row.textView.getText().toString());
    }
}
