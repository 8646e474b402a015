/*
 * Contract for showing, dismissing and destroying a popup tied to an Animemoji, anchored to a view
 * and a position.
 */
package com.xiaomi.bbs.widget.smiley;

import android.view.View;

/**
 * Animemoji POPUP WINDOW
 */

public interface IAnimePopupWindow {
    boolean showPopupWindow(Animemoji animemoji, View parentView, int position);
    void dismissPopupWindow(Animemoji animemoji);
    void destroyPopupWindow();
}
