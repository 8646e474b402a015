/*
 * Compound RelativeLayout cell for the user center: all three constructors lead to initView, which
 * inflates user_center_cell_layout into this view. It keeps the unread dot, icon and title views
 * in public fields for callers to set.
 */
package com.xiaomi.bbs.activity.usercenter.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.bbs.R;

public class UserCenterCell extends RelativeLayout {

    public ImageView unReadPointView;
    public SimpleDraweeView iconView;
    public TextView titleView;

    public UserCenterCell(Context context) {
        this(context, null);
    }

    public UserCenterCell(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserCenterCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Passing this as the root attaches the inflated views to this cell, so the lookups below
        // search this cell's own view tree.
        View.inflate(context, R.layout.user_center_cell_layout, this);
        unReadPointView = (ImageView) findViewById(R.id.unReadPointView);
        iconView = (SimpleDraweeView) findViewById(R.id.iconView);
        titleView = (TextView) findViewById(R.id.titleView);
    }

    public void hasUnRead(boolean hasUnRead) {
    }

}
