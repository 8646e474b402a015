/*
 * Renders a rotating headline strip, with one single-line TextView per config entry inside a
 * flipper. The flipper cycles only when the list has more than one entry. A flip listener created
 * once at inflation, and the click handlers, record view and click events numbered from the
 * displayed child, but only while the host fragment is visible. bind and these callbacks share
 * configItems, and the callbacks read its size at the moment they fire.
 */
package com.xiaomi.bbs.activity.main.tabfragment.home.item;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.AccountActivity;
import com.xiaomi.bbs.activity.main.tabfragment.home.HomeBean;
import com.xiaomi.bbs.util.Utils;
import com.xiaomi.bbs.util.mistat.BBSMiStatInterface;
import com.xiaomi.bbs.widget.NotifiableViewFlipper;

import java.util.ArrayList;

public class HomeHeadLineItemView extends BaseHomeItem {

    private NotifiableViewFlipper flipper;

    private Context context;

    /**
     * Replaced on every bind and read later by the flip listener and click handlers, so they
     * always see the list from the latest bind.
     */
    private ArrayList<HomeBean.ConfigItem> configItems;

    private NotifiableViewFlipper.OnFlipListener flipListener;

    public HomeHeadLineItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        flipper = (NotifiableViewFlipper) findViewById(R.id.view_flipper);
        // Created once here rather than on each bind, so it always reads the current configItems.
        // Both callbacks record the same 1-based number taken from the displayed child.
        flipListener = new NotifiableViewFlipper.OnFlipListener() {

            @Override
            public void onShowPrevious(NotifiableViewFlipper flipper) {
                if (isFragmentVisible()) {
                    // The displayed child index modulo the list size, plus one, gives the headline
                    // number. Example: child index 2 with three entries records view_3.
                    BBSMiStatInterface.recordCountEvent("home_headline", "view_" + (HomeHeadLineItemView.this.flipper.getDisplayedChild() % configItems.size() + 1)
                    );
                }
            }

            @Override
            public void onShowNext(NotifiableViewFlipper flipper) {
                if (isFragmentVisible()) {
                    BBSMiStatInterface.recordCountEvent("home_headline", "view_" + (HomeHeadLineItemView.this.flipper.getDisplayedChild() % configItems.size() + 1)
                    );
                }
            }
        };
        flipper.setOnFlipListener(flipListener);
    }

    @Override
    public void bind(HomeBean.DataBodyItemBean itemBean) {
        // An empty or null list clears views from an earlier bind, stops flipping and returns
        // early.
        configItems = itemBean.config;
        flipper.removeAllViews();
        if (configItems == null || configItems.isEmpty()) {
            flipper.stopFlipping();
            return;
        }
        // Earlier children are removed above, so rebinding replaces the existing headlines.
        for (int index = 0; index < configItems.size(); index++) {
            final HomeBean.ConfigItem item = configItems.get(index);
            if (item == null) {
                continue;
            }
            // Each headline is built in code: a single line ellipsized at the end, 13.33 sp text
            // centred vertically on a white background.
            TextView textView = new TextView(context);
            textView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            textView.setText(item.title);
            textView.setMaxLines(1);
            textView.setBackgroundColor(Color.WHITE);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setTextSize(13.33f);
            textView.setTextColor(Color.parseColor("#202020"));
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (item != null && item.action != null) {
                        // The action is dispatched only when it has a non-empty type and the
                        // context is an AccountActivity. Unlike the other rows, a click is counted
                        // only when an action exists and the fragment is visible.
                        if (item.action != null && !TextUtils.isEmpty(item.action.type) && getContext() instanceof AccountActivity) {
                            Utils.DispatchAction.dispatch(item, ((AccountActivity) getContext()));
                        }
                        if (isFragmentVisible()) {
                            BBSMiStatInterface.recordCountEvent("home_headline", "click_" + (flipper.getDisplayedChild() % configItems.size() + 1)
                            );
                        }
                    }
                }
            });
            flipper.addView(textView);
        }
        // More than one list entry starts the cycle. A single entry stays on screen without
        // flipping.
        if (configItems.size() > 1) {
            flipper.startFlipping();
        } else {
            flipper.stopFlipping();
        }
    }

}
