/*
 * Shows one plain text item of a thread in a TextView inside a RelativeLayout, using the forum
 * text color, 16sp size and 10dp extra line spacing. The bold flag only takes effect in
 * initLayout. It must therefore be set, by the two-argument constructor or by setBold, before the
 * factory calls initLayout. bind then sets the content's txt.
 */
package com.xiaomi.bbs.activity.forum;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.forum.model.ThreadContent;

public class ForumTextRow extends RelativeLayout implements ForumViewItem {
    private TextView textView;
    private boolean bold;

    public ForumTextRow(Context context) {
        this(context, null);
    }

    public ForumTextRow(Context context, boolean bold) {
        this(context, null);
        // bold is assigned after the chained constructors finish, which works because nothing
        // reads it until initLayout.
        this.bold = bold;
    }

    public ForumTextRow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForumTextRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        textView = new TextView(context);
        textView.setTextColor(getResources().getColor(R.color.default_forum_text_color));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()), 1);
        addView(textView);

        Resources resources = getResources();
        int padding = resources.getDimensionPixelOffset(R.dimen.forumDefaultPadding);
        int paddingTop = resources.getDimensionPixelSize(R.dimen.padding40px);
        int outside = padding / 4;
        // The padding goes on the container, so the text is inset by the forum padding on the
        // sides and by padding40px top and bottom.
        setPadding(padding, paddingTop, padding, paddingTop);
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean isBold() {
        return bold;
    }

    @Override
    public void initLayout(int type, ForumRowFactory.ForumRowWrap wrap) {
        // Only the true case changes the typeface; with false, the TextView keeps whatever
        // typeface it already has.
        if (bold) {
            textView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        }
    }

    @Override
    public void bind(ForumRowFactory.ForumRowWrap wrap) {
        ThreadContent content = wrap.content;
        textView.setText(content.getTxt());
    }

}
