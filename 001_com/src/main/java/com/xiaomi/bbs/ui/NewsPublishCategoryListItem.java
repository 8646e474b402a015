/*
 * Grid cell for a thread category: the two-argument bind shows the category name and highlights it
 * with an accent color and a check icon when it equals the selected name.
 */
package com.xiaomi.bbs.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.model.ThreadTypeInfo;

public class NewsPublishCategoryListItem extends BaseGridItem<ThreadTypeInfo> {

    private TextView titleText;

    private ImageView hookIcon;


    public NewsPublishCategoryListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Left empty; callers must use bind(data, selectedItem) for the cell to show anything.
     */
    @Override
    public void bind(ThreadTypeInfo data) {

    }

    public void bind(ThreadTypeInfo data, String selectedItem) {
        titleText.setText(data.getName());
        // TextUtils.equals tolerates null on either side, so a null selection only matches a null
        // name.
        if (TextUtils.equals(selectedItem, data.getName())) {
            // Both colors are ARGB ints with full alpha.
            titleText.setTextColor(ColorStateList.valueOf(0xFFFF6600));
            hookIcon.setVisibility(View.VISIBLE);
        } else {
            titleText.setTextColor(ColorStateList.valueOf(0xFF9D9D9D));
            hookIcon.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleText = (TextView) findViewById(R.id.news_publish_category_item_title);
        hookIcon = (ImageView) findViewById(R.id.news_publish_category_item_hook);
    }
}
