/*
 * Displays a quoted passage from thread content. The constructor inflates a quote layout into this
 * LinearLayout and keeps a reference to its content TextView. initLayout adds side padding, and
 * bind copies the content's quote text into that TextView.
 */
package com.xiaomi.bbs.activity.forum;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.forum.model.ThreadContent;

public class ForumQuoteRow extends LinearLayout implements ForumViewItem {

    private TextView quoteView;

    public ForumQuoteRow(Context context) {
        this(context, null);
    }

    public ForumQuoteRow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForumQuoteRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.new_forum_viewer_quote_item, this);
        quoteView = (TextView) findViewById(R.id.content);
        // Adds 10dp of extra line spacing in pixels, with multiplier 1, the same as the other
        // forum text rows.
        quoteView.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()), 1);
    }

    @Override
    public void initLayout(int type, ForumRowFactory.ForumRowWrap wrap) {
        Resources resources = getResources();
        int padding = resources.getDimensionPixelOffset(R.dimen.forumDefaultPadding);
        // Only horizontal padding is applied; no vertical padding is added here.
        setPadding(padding, 0, padding, 0);
    }

    @Override
    public void bind(ForumRowFactory.ForumRowWrap wrap) {
        ThreadContent content = wrap.content;
        quoteView.setText(content.getQuote());
    }
}
