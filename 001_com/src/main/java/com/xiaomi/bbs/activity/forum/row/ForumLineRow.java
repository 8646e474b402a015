/*
 * A divider row: a plain View that matches the parent's width, is at least 9.67 dp tall and uses
 * the list_item_dotted_line_inset drawable as its background. It is configured once in the
 * constructor and takes no data.
 */
package com.xiaomi.bbs.activity.forum.row;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.util.Coder;

public class ForumLineRow extends View {
    public ForumLineRow(Context context) {
        this(context, null);
    }

    public ForumLineRow(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForumLineRow(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupLine();
    }
    
    private void setupLine() {
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setMinimumHeight(Coder.dip2px(9.67f));
        setLayoutParams(layoutParams);
        setBackgroundResource(R.drawable.list_item_dotted_line_inset);
        // Draws this view, including its background drawable, in software instead of through
        // hardware acceleration.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        int lrPadding = getResources().getDimensionPixelOffset(R.dimen.padding40px);
        int tbPadding = getResources().getDimensionPixelSize(R.dimen.padding20px);
        // The default View measure ignores padding. With WRAP_CONTENT and no content, the height
        // comes from the 9.67 dp minimum or the background's minimum height.
        setPadding(lrPadding, tbPadding, lrPadding, tbPadding);
    }
    

    @Override
    protected void onDraw(Canvas canvas) {
        // Only delegates, so all drawing comes from the background set in setupLine.
        super.onDraw(canvas);
    }
}
