/*
 * Renders an editor's-picks row: an optional title above a horizontally scrolling strip with one
 * inflated card per config entry. bind stores the entries and rebuilds the strip from scratch.
 * Each card shows the entry's image at two thirds of the display width in a 16:9 shape, plus its
 * title and a click handler that dispatches the entry's action. Both scrolling and clicks are
 * counted as analytics events.
 */
package com.xiaomi.bbs.activity.main.tabfragment.home.item;

import android.content.Context;
import android.os.Build;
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
import com.xiaomi.bbs.util.Device;
import com.xiaomi.bbs.util.StringUtils;
import com.xiaomi.bbs.util.Utils;
import com.xiaomi.bbs.util.mistat.BBSMiStatInterface;
import com.xiaomi.bbs.widget.ScrollListenerHorizontalScrollView;

import java.util.ArrayList;

public class HomeEditorSelectionItemView extends BaseHomeItem {

    private TextView titleView;

    private ScrollListenerHorizontalScrollView scrollView;

    private LinearLayout selectionList;

    private ArrayList<HomeBean.ConfigItem> configItems;

    /**
     * Read once when the view is constructed, so later changes to Device.DISPLAY_WIDTH do not
     * reach this view.
     */
    private int screenWidth = Device.DISPLAY_WIDTH;

    /**
     * Kept for inflating cards; it is the same context handed to the superclass.
     */
    private Context context;

    public HomeEditorSelectionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.tvTitle);
        scrollView = (ScrollListenerHorizontalScrollView) findViewById(R.id.vScrollView);
        selectionList = (LinearLayout) findViewById(R.id.selection_list);
        setupScrollListener();
    }

    private void setupScrollListener() {
        scrollView.setOnScrollListener(new ScrollListenerHorizontalScrollView.ScrollListener() {

            @Override
            public void onScroll(ScrollListenerHorizontalScrollView.ScrollType scrollType) {

                // Only TYPE_SCROLL counts as a slide; other scroll types reported by the view are
                // ignored.
                if (scrollType == ScrollListenerHorizontalScrollView.ScrollType.TYPE_SCROLL) {
                    BBSMiStatInterface.recordCountEvent("home_recommend", "slide");
                }
            }
        });
    }

    @Override
    public void bind(HomeBean.DataBodyItemBean itemBean) {
        configItems = itemBean.config;
        if (StringUtils.notEmpty(itemBean.rec_title)) {
            titleView.setVisibility(VISIBLE);
            titleView.setText(itemBean.rec_title);
        } else {
            titleView.setVisibility(GONE);
        }
        renderItems();
    }

    /**
     * Removing every card first makes a rebind replace the strip rather than append to it. A null
     * or empty list leaves the strip empty, and null entries get no card.
     */
    private synchronized void renderItems() {
        selectionList.removeAllViews();
        if (configItems == null || configItems.isEmpty()) {
            return;
        }
        for (int index = 0; index < configItems.size(); index++) {
            final HomeBean.ConfigItem item = configItems.get(index);
            if (item == null) {
                continue;
            }
            View childItem = LayoutInflater.from(context).inflate(
                    R.layout.home_editor_selection_image_item, selectionList, false);
            View paddingRight = childItem.findViewById(R.id.vPaddingRight);
            SimpleDraweeView photoView = (SimpleDraweeView) childItem.findViewById(R.id.ivPhoto);
            // Example: a 1080-pixel display gives a 720 by 405 pixel image, since 720*9/16 = 405.
            int width = screenWidth * 2 / 3;
            int height = width * 9 / 16;
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) photoView.getLayoutParams();
            params.width = width;
            params.height = height;
            photoView.setLayoutParams(params);
            photoView.setImageURI(item.img_url);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                photoView.setTransitionName(null);
            }
            TextView descView = (TextView) childItem.findViewById(R.id.tvDesc);
            // Only the card at the last list index hides its right spacer, so the strip ends
            // without trailing padding.
            if (index == configItems.size() - 1) {
                paddingRight.setVisibility(GONE);
            } else {
                paddingRight.setVisibility(VISIBLE);
            }
            descView.setText(item.title);
            childItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The action is dispatched only when it has a non-empty type and the context
                    // is an AccountActivity. The click is counted either way.
                    if (item.action != null && !TextUtils.isEmpty(item.action.type) && getContext() instanceof AccountActivity) {
                        Utils.DispatchAction.dispatch(item, ((AccountActivity) getContext()));
                    }
                    BBSMiStatInterface.recordCountEvent("home_recommend", "click");
                }
            });
            selectionList.addView(childItem);
        }
    }
}
