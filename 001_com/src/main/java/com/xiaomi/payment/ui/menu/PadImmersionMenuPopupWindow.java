/*
 * Shows menu items as a list popup anchored to a view, with a fixed width from a dimension
 * resource and a transparent list selector. List item clicks are passed on to the registered menu
 * listener. On dismiss the listener and the anchor are both cleared, so a caller must set the
 * listener again before each new show.
 */
package com.xiaomi.payment.ui.menu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;

import com.xiaomi.payment.R;

import braneto.widget.ListPopupWindow;

public class PadImmersionMenuPopupWindow extends ListPopupWindow implements ImmersionMenuPopupWindow {

    /**
     * Null until a listener is set and again after each dismiss; clicks that arrive while it is
     * null are dropped.
     */
    private MenuItemClickListener mMenuItemClickedListener;

    public PadImmersionMenuPopupWindow(Context context) {
        super(context);

        setListSelector(context.getResources().getDrawable(R.color.v6_transparent));
        setWidth(context.getResources().getDimensionPixelSize(R.dimen.mibi_immersion_menu_window_width));

        setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mMenuItemClickedListener != null) {
                    mMenuItemClickedListener.onMenuItemClicked(parent, view, position, id);
                }
            }
        });

        setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                mMenuItemClickedListener = null;
                setAnchorView(null);
            }
        });
    }

    @Override
    public void show(View anchor, ViewGroup parent) {
        // The anchor has to be set before show() so the list can place itself against it; the
        // dismiss listener later resets it to null.
        setAnchorView(anchor);
        show();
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
