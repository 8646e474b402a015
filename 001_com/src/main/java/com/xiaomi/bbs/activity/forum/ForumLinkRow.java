/*
 * Shows a thread's link as styled text, and a tap on the text opens its URL through
 * ForumViewerActivity.onUrlClick. Colour, size, line spacing and padding are set once at
 * construction. initLayout does nothing, so bind only replaces the text and the click listener.
 */
package com.xiaomi.bbs.activity.forum;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.ForumViewerActivity;
import com.xiaomi.bbs.activity.forum.model.ThreadContent;

public class ForumLinkRow extends RelativeLayout implements ForumViewItem {

    private TextView titleView;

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

    private void initViews(Context context) {
        titleView = new TextView(context);
        titleView.setTextColor(getResources().getColor(R.color.forum_link_text_color));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP,13.33f);
        titleView.setLineSpacing(
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,10,getResources().getDisplayMetrics()),1);
        addView(titleView);

        int padding       = getResources().getDimensionPixelOffset(R.dimen.padding20);
        int paddingTopOrBottom = getResources().getDimensionPixelSize(R.dimen.padding20px);
        titleView.setPadding(padding, paddingTopOrBottom, padding, paddingTopOrBottom);
    }

    @Override
    public void initLayout(int position, ForumRowFactory.ForumRowWrap item) {
    }

    @Override
    public void bind(ForumRowFactory.ForumRowWrap forumRowWrap) {
        ThreadContent item  = forumRowWrap.content;
        String url = item.getLinkUrl();
        titleView.setText(item.getLinkTitle());
        // The listener is replaced on each bind, so a reused view opens the current item's URL and
        // never the one from an earlier binding.
        titleView.setOnClickListener(v -> openUrl(url, v));
    }

    static void openUrl(String url, View v) {
        ForumViewerActivity.onUrlClick(v.getContext(), url);
    }
}
