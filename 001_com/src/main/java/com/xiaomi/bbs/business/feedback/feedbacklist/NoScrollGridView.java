/*
 * A GridView that measures tall enough to lay out every row, so it can sit inside a scrolling
 * parent without scrolling itself. It also reports window visibility changes to an optional
 * listener.
 */
package com.xiaomi.bbs.business.feedback.feedbacklist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class NoScrollGridView extends GridView
{

    public NoScrollGridView(Context context)
    {
        super(context);
    }

    public NoScrollGridView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public NoScrollGridView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // AT_MOST with a very large size, shifted right by 2 to fit the spec's size bits, lets the
        // grid take the full height of all its rows.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }


    public interface OnVisibilityListener{
        void onViewVisiable();
        void onViewInvisiable();
    }

    private OnVisibilityListener visibilityListener;

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // VISIBLE calls onViewVisiable, while INVISIBLE or GONE call onViewInvisiable. Nothing is
        // called when no listener is set.
        if(visibilityListener!=null){
            if(visibility == View.VISIBLE){
                visibilityListener.onViewVisiable();
            }else if(visibility == View.INVISIBLE || visibility == View.GONE){
                visibilityListener.onViewInvisiable();
            }
        }
    }

    public void setVisibilityListener(OnVisibilityListener listener){
        this.visibilityListener = listener;
    }
}
