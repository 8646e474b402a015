/*
 * Draws a dotted inset line as a separator, using a background drawable with a minimum height of
 * 9.67dp and padding from dimension resources. It sets AbsListView layout params on itself, so it
 * can be used directly as a list item.
 */
package com.xiaomi.bbs.activity.forum;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.util.Coder;

public class ForumLineView extends View {

    public ForumLineView(Context context) {
        this(context, null);
    }

    public ForumLineView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForumLineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.WRAP_CONTENT);
        setMinimumHeight(Coder.dip2px(9.67f));
        setLayoutParams(lp);

        setBackgroundResource(R.drawable.list_item_dotted_line_inset);
        // A software layer lets the dotted background render, because dash effects in shape
        // drawables are not drawn under hardware acceleration on some Android versions.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        int paddingH = getResources().getDimensionPixelOffset(R.dimen.padding40px);
        int paddingV = getResources().getDimensionPixelSize(R.dimen.padding20px);
        setPadding(paddingH, paddingV, paddingH, paddingV);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

}
