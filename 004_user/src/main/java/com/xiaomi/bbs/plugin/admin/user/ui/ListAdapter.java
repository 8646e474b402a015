/*
 * Shows UserCentralData items as list rows that display only their title. Each row is inflated
 * from one layout, given its text, and then given the shared selector background with its padding
 * kept.
 */
package com.xiaomi.bbs.plugin.admin.user.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.bbs.adapter.BaseDataAdapter;
import com.xiaomi.bbs.plugin.admin.user.R;
import com.xiaomi.bbs.plugin.admin.user.model.UserCentralData;

public class ListAdapter extends BaseDataAdapter<UserCentralData> {

    public ListAdapter(Context context) {
        super(context);
    }

    @Override
    public View newView(Context context, int position, UserCentralData object, ViewGroup parent) {
        // Inflates with no parent; the list sets the layout params when it adds the row.
        View view = LayoutInflater.from(mContext).inflate(R.layout.list_list_item, null, false);
        return view;
    }

    @Override
    public void bindView(View view, int position, UserCentralData object) {
        TextView text = (TextView) view.findViewById(R.id.list_list_item_text);
        text.setText(object.mTitle);

        bindBackground(view, position);
    }

    protected void bindBackground(View view, int position) {

        // Padding is saved first because setBackgroundResource can replace it with the drawable's
        // own padding. For example, 16/8/16/8 is restored after the selector is applied.
        int bottom = view.getPaddingBottom();
        int top = view.getPaddingTop();
        int right = view.getPaddingRight();
        int left = view.getPaddingLeft();

        view.setBackgroundResource(R.drawable.v6_common_listitem_selector);
        view.setPadding(left, top, right, bottom);
    }
}
