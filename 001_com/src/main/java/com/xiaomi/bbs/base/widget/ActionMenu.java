/*
 * Wraps an Android PopupMenu anchored to a view and hands its lifecycle to a caller-supplied
 * callback. initializePopupMenu stores the callback, lets it build the menu, installs the click
 * listener and runs a first prepare pass. invalidateOptionsMenu reruns the prepare step,
 * showPopupMenu displays the menu, and each item click is forwarded to the callback.
 */
package com.xiaomi.bbs.base.widget;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

public class ActionMenu {

    private PopupMenu popupMenu = null;
    private PopupMenuCallBack callback = null;
    private PopupMenu.OnMenuItemClickListener menuItemClickListener = new PopupMenu.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            if (ActionMenu.this.callback != null) {
                ActionMenu.this.callback.onPopupItemSelected(item);
            }
            // Returns false whatever the callback's own result is, so PopupMenu always sees the
            // click as not consumed.
            return false;
        }
    };

    public ActionMenu(Context context, View viewToAnchor) {
        popupMenu = new PopupMenu(context, viewToAnchor);
    }

    public void initializePopupMenu(PopupMenuCallBack callback) {
        this.callback = callback;
        this.callback.onCreatePopupMenu(popupMenu);
        if (popupMenu != null) {
            popupMenu.setOnMenuItemClickListener(menuItemClickListener);
            invalidateOptionsMenu();
        }
    }

    public void invalidateOptionsMenu() {
        if (this.callback != null) {
            this.callback.onPreparePopupMenu(popupMenu);
        }
    }

    public void showPopupMenu() {
        if (popupMenu != null) {
            popupMenu.show();
        }
    }

    public interface PopupMenuCallBack {

        void onCreatePopupMenu(PopupMenu menu);

        boolean onPopupItemSelected(MenuItem item);

        void onPreparePopupMenu(PopupMenu menu);
    }
}
