/*
 * Renders a row of entrance icons, one inflated view per config entry showing the entry's image
 * and title. bind stores the entries and rebuilds the row. A click on an icon dispatches its
 * action when possible and records a click tagged with that icon's 1-based list position.
 */
package com.xiaomi.bbs.activity.main.tabfragment.home.item;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.AccountActivity;
import com.xiaomi.bbs.activity.main.tabfragment.home.HomeBean;
import com.xiaomi.bbs.util.Utils;
import com.xiaomi.bbs.util.mistat.BBSMiStatInterface;

import java.util.ArrayList;

public class HomeFirstEntranceItemView extends BaseHomeItem {

    private LinearLayout container;

    private ArrayList<HomeBean.ConfigItem> configItems;

    private Context context;

    public HomeFirstEntranceItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        container = (LinearLayout) findViewById(R.id.llSelectionContainer);
    }

    @Override
    public void bind(HomeBean.DataBodyItemBean itemBean) {
        configItems = itemBean.config;
        renderEntrances();
    }

    /**
     * Clearing the container first makes a rebind replace the icons rather than append to them. A
     * null or empty list leaves the row empty, and null entries get no icon.
     */
    private synchronized void renderEntrances() {
        container.removeAllViews();
        if (configItems == null || configItems.isEmpty()) {
            return;
        }
        for (int index = 0; index < configItems.size(); index++) {
            final HomeBean.ConfigItem item = configItems.get(index);
            if (item == null) {
                continue;
            }
            View childItem = LayoutInflater.from(context).inflate(
                    R.layout.home_horizontal_colum_item_view, container, false);
            SimpleDraweeView photoView = (SimpleDraweeView) childItem.findViewById(R.id.ivTabItem);
            TextView titleView = (TextView) childItem.findViewById(R.id.tvTabItem);
            photoView.setImageURI(item.img_url);
            titleView.setText(item.title);
            container.addView(childItem);
            // The 1-based list index, captured separately for each icon. Null entries are skipped
            // but still use up an index, so entries [a, null, c] report 1 and 3.
            final int entranceIndex = index + 1;
            childItem.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The action is dispatched only when it has a non-empty type and the context
                    // is an AccountActivity. The click event is recorded even when nothing is
                    // dispatched.
                    if (item.action != null && !TextUtils.isEmpty(item.action.type) && getContext() instanceof AccountActivity) {
                        Utils.DispatchAction.dispatch(item, ((AccountActivity) getContext()));
                    }
                    BBSMiStatInterface.recordCountEvent("home_icon", "click_" + String.valueOf(entranceIndex));
                }
            });
        }
    }
}
