/*
 * Shows a quoted passage in a layout inflated from new_forum_viewer_quote_item. bind copies
 * ThreadContent.getQuote into its TextView. initLayout applies forumDefaultPadding on the sides
 * and 6.67 dp above and below.
 */
package com.xiaomi.bbs.activity.forum.row;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.forum.ForumRowFactory;
import com.xiaomi.bbs.activity.forum.ForumViewItem;
import com.xiaomi.bbs.util.DensityUtil;

public class ForumQuoteRow extends LinearLayout implements ForumViewItem {

    private TextView content;

    public ForumQuoteRow(Context context) {
        this(context, null);
    }

    public ForumQuoteRow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForumQuoteRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.new_forum_viewer_quote_item, this);
        content = (TextView) findViewById(R.id.content);
        // Adds 10 dp, converted to pixels, of extra line spacing, set in code on top of whatever
        // the inflated layout defines.
        content.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()), 1f);
    }

    @Override
    public void initLayout(int index, ForumRowFactory.ForumRowWrap wrap) {
        int defaultPadding = getResources().getDimensionPixelOffset(R.dimen.forumDefaultPadding);
        int padding6_67 = DensityUtil.dip2px(6.67f);
        setPadding(defaultPadding, padding6_67, defaultPadding, padding6_67);
    }

    @Override
    public void bind(ForumRowFactory.ForumRowWrap wrap) {
        // wrap and its content must be non-null. A null quote makes TextView show empty text.
        content.setText(wrap.content.getQuote());
    }
}
