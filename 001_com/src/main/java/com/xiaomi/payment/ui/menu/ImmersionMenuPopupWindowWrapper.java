/*
 * Chooses the window implementation once, in the constructor, from PaymentUtils.isPad, and passes
 * every call on to it. Callers therefore use the same methods on pads and phones.
 */
package com.xiaomi.payment.ui.menu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.xiaomi.payment.data.PaymentUtils;

/**
 * The wallet's pop-up menu: the pad's anchored list on a pad, else the phone's immersion list.
 */
public class ImmersionMenuPopupWindowWrapper {

    private final ImmersionMenuPopupWindow mWindow;

    public ImmersionMenuPopupWindowWrapper(Context context) {
        if (PaymentUtils.isPad()) {
            mWindow = new PadImmersionMenuPopupWindow(context);
        } else {
            mWindow = new PhoneImmersionMenuPopupWindow(context);
        }
    }

    public void setAdapter(BaseAdapter adapter) {
        mWindow.setAdapter(adapter);
    }

    public void setMenuItemClickListener(MenuItemClickListener listener) {
        mWindow.setMenuItemClickListener(listener);
    }

    /**
     * The anchor and the menu go unchanged to the chosen window's show.
     */
    public void showImmersionMenu(View anchor, ViewGroup menu) {
        mWindow.show(anchor, menu);
    }

    public boolean isShowing() {
        return mWindow.isShowing();
    }

    public void dismiss() {
        // The no-argument form dismisses with animation.
        dismiss(true);
    }

    public void dismiss(boolean animate) {
        mWindow.dismiss(animate);
    }
}
