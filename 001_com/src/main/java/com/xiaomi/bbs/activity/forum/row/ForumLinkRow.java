/*
 * Shows a thread's link as tappable colored text inside a RelativeLayout. The TextView is created
 * in code; bind sets the link title and makes a tap open the URL through
 * ForumViewerActivity.onUrlClick. initLayout does nothing, so all spacing comes from the text
 * view's own padding.
 */
package com.xiaomi.bbs.activity.forum.row;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.ForumViewerActivity;
import com.xiaomi.bbs.activity.forum.ForumRowFactory;
import com.xiaomi.bbs.activity.forum.ForumViewItem;
import com.xiaomi.bbs.activity.forum.model.ThreadContent;

public class ForumLinkRow extends RelativeLayout implements ForumViewItem {

    private TextView linkText;

    public ForumLinkRow(Context context) {
        this(context, null);
    }

    public ForumLinkRow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForumLinkRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(final Context context) {
        linkText = new TextView(context);
        linkText.setTextColor(getResources().getColor(R.color.forum_link_text_color));
        linkText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.33f);
        // Adds 10 dp, converted to pixels, of extra space between lines, with a multiplier of 1.
        linkText.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()), 1f);
        addView(linkText);
        int lrPadding = getResources().getDimensionPixelOffset(R.dimen.padding20);
        int tbPadding = getResources().getDimensionPixelSize(R.dimen.padding20px);
        // The padding sits on the inner TextView, not the container, so the padded area also
        // responds to taps.
        linkText.setPadding(lrPadding, tbPadding, lrPadding, tbPadding);
    }

    @Override
    public void initLayout(int index, ForumRowFactory.ForumRowWrap wrap) {

    }

    @Override
    public void bind(ForumRowFactory.ForumRowWrap wrap) {
        // wrap must be non-null. A null content leaves the previous title and listener in place.
        ThreadContent threadContent = wrap.content;

        if(threadContent != null) {
            final String linkUrl = threadContent.getLinkUrl();
            linkText.setText(threadContent.getLinkTitle());
            // The URL is read once per bind and captured. It is passed as is, even if null or
            // empty.
            linkText.setOnClickListener(v -> ForumViewerActivity.onUrlClick(v.getContext(), linkUrl));
        }

    }
}
