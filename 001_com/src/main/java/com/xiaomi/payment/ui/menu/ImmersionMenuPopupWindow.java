/*
 * Contract for a menu popup: items come from an adapter, clicks go to a listener, and the popup
 * shows at an anchor view.
 */
package com.xiaomi.payment.ui.menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public interface ImmersionMenuPopupWindow {
    void show(View anchor, ViewGroup menu);
    void dismiss(boolean animate);

    void setAdapter(BaseAdapter adapter);

    void setMenuItemClickListener(MenuItemClickListener listener);

    boolean isShowing();
}
