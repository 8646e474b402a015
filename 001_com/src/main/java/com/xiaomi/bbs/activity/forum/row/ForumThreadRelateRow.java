/*
 * Renders a list of related threads as a vertical stack of tappable one-line titles inside a forum
 * row. The constructors inflate the layout and look up the container once. Each bind call then
 * rebuilds the container's children from the item's content, and each title opens its thread URL
 * through ForumViewerActivity.onUrlClick.
 */
package com.xiaomi.bbs.activity.forum.row;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.ForumViewerActivity;
import com.xiaomi.bbs.activity.forum.ForumRowFactory;
import com.xiaomi.bbs.activity.forum.ForumViewItem;
import com.xiaomi.bbs.activity.forum.model.ForumRelateThreadData;
import com.xiaomi.bbs.util.Coder;

import java.util.List;

public class ForumThreadRelateRow extends LinearLayout implements ForumViewItem {
    LinearLayout relateContainer;

    public ForumThreadRelateRow(Context context) {
        this(context, null);
    }

    public ForumThreadRelateRow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForumThreadRelateRow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Sets equal left and right padding with none at top or bottom, and inflates the row layout
     * directly into this view so relateContainer can be found as a descendant.
     */
    private void initViews(Context context) {
        int padding = getResources().getDimensionPixelOffset(R.dimen.padding40px);
        setPadding(padding, 0, padding, 0);
        inflate(context, R.layout.forum_relate_row, this);
        relateContainer = (LinearLayout) findViewById(R.id.relateContainer);
        setOrientation(VERTICAL);
    }

    @Override
    public void initLayout(int position, ForumRowFactory.ForumRowWrap item) {
    }

    @Override
    public void bind(ForumRowFactory.ForumRowWrap item) {
        // Cleared first so a recycled row does not keep titles from a previous item; when content
        // or its list is null the container simply stays empty.
        relateContainer.removeAllViews();

        if (item.content != null) {
            List<ForumRelateThreadData> relateThreads = item.content.getRelateThreads();
            if (relateThreads != null) {
                Context context = getContext();
                // Pixel sizes are computed once per bind. iconSize is used both as the icon's
                // width and height and as the gap between the icon and the text.
                int iconSize = Coder.dip2px(6.67f);
                int paddingBottom = Coder.dip2px(13.33f);
                for (ForumRelateThreadData relateThread : relateThreads) {
                    TextView txv = new TextView(context);
                    txv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.33f);
                    txv.setTextColor(getResources().getColor(R.color.all6));
                    txv.setMaxLines(1);
                    txv.setText(relateThread.getTitle());
                    // setCompoundDrawables draws the drawable at its own bounds, so each freshly
                    // fetched icon is given a square iconSize by iconSize bounds first.
                    Drawable drawable = getResources().getDrawable(R.drawable.relate_thread_icon);
                    drawable.setBounds(0, 0, iconSize, iconSize);
                    txv.setCompoundDrawables(drawable, null, null, null);
                    txv.setCompoundDrawablePadding(iconSize);
                    txv.setPadding(0, 0, 0, paddingBottom);
                    txv.setEllipsize(TextUtils.TruncateAt.END);
                    txv.setOnClickListener(v -> ForumViewerActivity.onUrlClick(context, relateThread.getUrl()));
                    relateContainer.addView(txv);
                }
            }
        }
    }
}
