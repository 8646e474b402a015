/*
 * Stands in for hidden post content with a centred hint asking the reader to reply before the
 * content is shown. The hint is built in code to fill the row. Clicking the row asks the hosting
 * ForumViewerActivity to open the reply flow, and under any other host the click does nothing. The
 * row carries no data, so bind only installs the click listener.
 */
package com.xiaomi.bbs.activity.forum.row;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.ForumViewerActivity;
import com.xiaomi.bbs.activity.forum.ForumRowFactory;
import com.xiaomi.bbs.activity.forum.ForumViewItem;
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

        initViews(context);
    }

    /**
     * The text view fills the row, so its light background and 46dp minimum height form the
     * visible block.
     */
    private void initViews(Context context) {
        TextView hint = new TextView(context);
        hint.setText("回复后可查看隐藏内容");
        hint.setTextColor(Color.parseColor("#6ba2c7"));
        hint.setMinimumHeight(Coder.dip2px(46));
        hint.setGravity(Gravity.CENTER);
        hint.setBackgroundColor(Color.parseColor("#edf6ff"));

        addView(hint, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void initLayout(int pos, ForumRowFactory.ForumRowWrap rowWrap) {
        int paddingHorizontal = getResources().getDimensionPixelOffset(R.dimen.forumDefaultPadding);
        int paddingVertical = getResources().getDimensionPixelSize(R.dimen.padding20px); // 上下padding
        setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
    }

    @Override
    public void bind(ForumRowFactory.ForumRowWrap rowWrap) {
        setOnClickListener(v -> onClick());
    }

    final void onClick() {
        Context context = getContext();
        // Checked with instanceof because the row may sit in another activity, where a cast would
        // throw.
        if (context instanceof ForumViewerActivity) {
            ((ForumViewerActivity)context).toReply();
        }
    }
}
