/*
 * Adapts menu item data into list rows. newView inflates a row and calls its one-time bind, and
 * bindView hands the item's data to rebind.
 */
package com.xiaomi.payment.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.payment.R;
import com.xiaomi.payment.data.ArrayAdapter;
import com.xiaomi.payment.ui.item.MenuListItem;

public class CustomImmersionMenuAdapter extends ArrayAdapter<MenuListItem.ItemData> {

    protected LayoutInflater mInflater;

    public CustomImmersionMenuAdapter(Context context) {
        super(context);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, int position, MenuListItem.ItemData data, ViewGroup parent) {
        MenuListItem bodyListItem=(MenuListItem)mInflater.inflate(R.layout.mibi_menu_list_item, parent, false);
        bodyListItem.bind();
        return bodyListItem;
    }

    /**
     * Unlike the other adapters here, this method makes no null check; the item data goes straight
     * to rebind.
     */
    @Override
    public void bindView(View view, int position, MenuListItem.ItemData data) {
        ((MenuListItem)view).rebind(data);
    }
}
