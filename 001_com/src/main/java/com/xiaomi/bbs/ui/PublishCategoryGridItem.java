/*
 * Grid item that shows a board's name as its only content.
 */
package com.xiaomi.bbs.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.model.BbsBoardInfo;

public class PublishCategoryGridItem extends BaseGridItem<BbsBoardInfo> {
    private TextView categoryTitle;

    public PublishCategoryGridItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Depends on onFinishInflate having set categoryTitle; before that, or with null data, this
     * call throws.
     */
    @Override
    public void bind(BbsBoardInfo data) {
        categoryTitle.setText(data.getName());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        categoryTitle = (TextView)findViewById(R.id.publish_category_title);
    }

}
