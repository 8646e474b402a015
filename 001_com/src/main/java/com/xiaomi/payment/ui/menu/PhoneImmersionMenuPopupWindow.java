/*
 * Phone version of the menu popup, built on an immersion list popup that draws a blur background.
 * Item clicks are passed on to the registered menu listener. The window background is resolved
 * once from a theme attribute in the constructor. Dismiss clears both the listener and that
 * drawable, so later shows use the parent class's blur background and need the listener set again.
 */
package com.xiaomi.payment.ui.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;

import com.xiaomi.payment.R;

import braneto.util.AttributeResolver;
import braneto.widget.ImmersionListPopupWindow;

public class PhoneImmersionMenuPopupWindow extends ImmersionListPopupWindow implements ImmersionMenuPopupWindow {

    private MenuItemClickListener mMenuItemClickedListener;
    private Drawable mBackground;

    public PhoneImmersionMenuPopupWindow(Context context) {
        super(context);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mMenuItemClickedListener != null) {
                    mMenuItemClickedListener.onMenuItemClicked(parent, view, position, id);
                }
            }
        });
        // If this resolves to null, getBlurBackground falls back to the parent class's default.
        mBackground = AttributeResolver.resolveDrawable(context, R.attr.v6_immersionWindowBackground);
        setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                mMenuItemClickedListener = null;
                mBackground = null;
            }
        });
    }

    @Override
    protected Drawable getBlurBackground(Context context, View anchor) {
        // After the first dismiss mBackground is null, so every later show takes the parent's
        // background.
        return mBackground != null ? mBackground : super.getBlurBackground(context, anchor);
    }

    @Override
    public void setAdapter(BaseAdapter adapter) {
        super.setAdapter(adapter);
    }

    @Override
    public void setMenuItemClickListener(MenuItemClickListener listener) {
        mMenuItemClickedListener = listener;
    }
}
