package com.xiaomi.payment.ui.menu;

import android.view.View;
import android.widget.AdapterView;

/** A tap on a row of an immersion menu. */
public interface MenuItemClickListener {
    /**
     * Position and id are the tapped row's, as the menu's adapter gives them.
     */
    void onMenuItemClicked(AdapterView<?> parent, View view, int position, long id);
}
