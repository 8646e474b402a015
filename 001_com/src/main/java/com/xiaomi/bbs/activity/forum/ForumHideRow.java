/*
 * Placeholder for hidden thread content. The constructor builds a centered hint text with fixed
 * text and background colors that fills the row. bind only attaches a click handler, and a tap
 * asks the hosting ForumViewerActivity to open the reply flow. The wrap's data is not read.
 */
package com.xiaomi.bbs.activity.forum;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.ForumViewerActivity;
import com.xiaomi.bbs.util.Coder;

public class ForumHideRow extends RelativeLayout implements ForumViewItem {
    public ForumHideRow(Context context) {
        this(context, null);
    }

    public ForumHideRow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForumHideRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildHintView(context);
    }

    private void buildHintView(Context context) {
        TextView textView = new TextView(context);
        textView.setText("回复后可查看隐藏内容");
        String color = "#6ba2c7";
        textView.setTextColor(Color.parseColor(color));
        textView.setMinimumHeight(Coder.dip2px(46));
        textView.setGravity(Gravity.CENTER);
        String bgColor = "#edf6ff";
        textView.setBackgroundColor(Color.parseColor(bgColor));
        // MATCH_PARENT in both directions makes the colored hint fill the row inside its padding.
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void initLayout(int position, ForumRowFactory.ForumRowWrap wrap) {
        int padding = getResources().getDimensionPixelOffset(R.dimen.forumDefaultPadding);
        int padding2 = getResources().getDimensionPixelSize(R.dimen.padding20px);
        setPadding(padding, padding2, padding, padding2);
    }

    private void onRowClick(View view) {
        gotoReply();
    }

    @Override
    public void bind(ForumRowFactory.ForumRowWrap wrap) {
        // The wrap is ignored here; binding only sets the tap handler.
        setOnClickListener(this::onRowClick);
    }

    private void gotoReply() {
        Context context = getContext();

        // Only a ForumViewerActivity host opens a reply; with any other host the tap does nothing.
        if (context instanceof ForumViewerActivity) {
            ((ForumViewerActivity) context).toReply();
        }
    }
}
