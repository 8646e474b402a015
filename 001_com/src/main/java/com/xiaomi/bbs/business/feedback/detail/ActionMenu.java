/*
 * Wraps a PopupMenu anchored to a given view and hands its lifecycle to a PopupMenuCallBack, in
 * the manner of an options menu. initializePopupMenu must run first: it stores the callback, lets
 * it fill the menu, wires item clicks, then runs one prepare pass. invalidateOptionsMenu repeats
 * the prepare pass, and showPopupMenu displays the menu.
 */
package com.xiaomi.bbs.business.feedback.detail;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

public class ActionMenu {
    private PopupMenu popupMenu = null;
    private PopupMenuCallBack callback;

    /**
     * Forwards each clicked item but always reports the click as unhandled by returning false; the
     * callback's own boolean result is ignored.
     */
    private PopupMenu.OnMenuItemClickListener menuItemClickListener = new PopupMenu.OnMenuItemClickListener() {
        public boolean onMenuItemClick(MenuItem item) {
            if (callback != null) {
                callback.onPopupItemSelected(item);
            }
            return false;
        }
    };

    public ActionMenu(Context context, View view) {
        popupMenu = new PopupMenu(context, view);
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
        if (callback != null) {
            callback.onPreparePopupMenu(popupMenu);
        }
    }

    public void showPopupMenu() {
        if (popupMenu != null) {
            popupMenu.show();
        }
    }

    public interface PopupMenuCallBack {
        void onCreatePopupMenu(PopupMenu popupMenu);

        void onPreparePopupMenu(PopupMenu popupMenu);

        boolean onPopupItemSelected(MenuItem item);
    }
}
