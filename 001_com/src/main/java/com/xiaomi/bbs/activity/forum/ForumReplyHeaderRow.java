/*
 * Builds, in code, a header bar with a bold title that fills the free width and two labels, for
 * hot and time order, at its right end. Exactly one label is selected after any tap, and the tap
 * is forwarded to the hosting ForumViewerActivity. At construction the selection mirrors that
 * activity's getSortOrder. In any other context neither label starts selected, and taps only
 * change the selection.
 */
package com.xiaomi.bbs.activity.forum;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.ForumViewerActivity;
import com.xiaomi.bbs.util.Coder;
import com.xiaomi.bbs.util.Device;

public class ForumReplyHeaderRow extends LinearLayout
{
    //排序方式 0为时间序 1为热度序
    private int sortOrder = ForumConstants.TIME_DESC;


    private TextView hotView;
    private TextView timeView;

    /**
     * Both shorter constructors chain to the three-argument one, so initViews runs once whichever
     * constructor is used.
     */
    public ForumReplyHeaderRow(Context context)
    {
        this(context, null);
    }

    public ForumReplyHeaderRow(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ForumReplyHeaderRow(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        initViews(context);
    }


    private void initViews(Context context)
    {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        int padding = Coder.dip2px(13.3f);

        setPadding(padding, 0, padding, 0);
        setMinimumHeight(Coder.dip2px(40));
        // The minimum width is the full display width, and the 40dp minimum height keeps the bar
        // from collapsing when its text is small.
        setMinimumWidth(Device.DISPLAY_WIDTH);

        TextView text = new TextView(context);
        text.setTextColor(getResources().getColor(R.color.forum_black_text_color));
        text.setGravity(Gravity.CENTER_VERTICAL);
        text.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        text.setText("全部评论");
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Weight 1 lets the title take all leftover width, which pushes both labels to the right
        // edge.
        params.weight = 1;
        addView(text, params);

        hotView = new TextView(context);
        hotView.setText("热度");
        // A color state list, so the label color follows its selected state as selectHotOrder and
        // selectTimeOrder toggle it.
        hotView.setTextColor(getResources().getColorStateList(R.color.forum_reply_header_color));
        hotView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

        addView(hotView);

        timeView = new TextView(context);
        timeView.setText("时间");
        timeView.setTextColor(getResources().getColorStateList(R.color.forum_reply_header_color));
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        timeView.setPadding(Coder.dip2px(10), 0, 0, 0);
        addView(timeView);

        hotView.setOnClickListener(v -> selectHotOrder());
        timeView.setOnClickListener(v -> selectTimeOrder());

        // the initial selection follows the viewer's sort order
        if(context instanceof ForumViewerActivity)
        {
            // Any order other than HOT_DESC, including the TIME_DESC default, selects the time
            // label.
            if(((ForumViewerActivity)context).getSortOrder() == ForumConstants.HOT_DESC)
            {
                hotView.setSelected(true);
                timeView.setSelected(false);
            }
            else
            {
                hotView.setSelected(false);
                timeView.setSelected(true);
            }
        }

    }

    /**
     * The selection is updated before the activity is told, and a tap on the label that is already
     * selected still calls onClickHotOrder again.
     */
    final void selectHotOrder()
    {
        hotView.setSelected(true);
        timeView.setSelected(false);

        if (getContext() instanceof ForumViewerActivity)
        {
            ((ForumViewerActivity)getContext()).onClickHotOrder();
        }
    }

    final void selectTimeOrder()
    {
        timeView.setSelected(true);
        hotView.setSelected(false);

        if (getContext() instanceof ForumViewerActivity)
        {
            ((ForumViewerActivity)getContext()).onClickTimeOrder();
        }
    }

}
