/*
 * Makes a ListView measure itself tall enough to show every row at once, so it does not scroll on
 * its own and takes its full content height inside a parent that scrolls.
 */
package com.xiaomi.bbs.business.feedback.feedbacklist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class NoScrollListView extends ListView
{
    public NoScrollListView( Context context )
    {
        super( context );
    }

    public NoScrollListView( Context context, AttributeSet attrs )
    {
        super( context, attrs );
    }

    public NoScrollListView( Context context, AttributeSet attrs, int defStyle )
    {
        super( context, attrs, defStyle );
    }

    @Override
    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
    {
        // Measure with a very large AT_MOST height so the list lays out all of its rows
        int heightNoScrollView = MeasureSpec.makeMeasureSpec( Integer
                .MAX_VALUE >> 2, MeasureSpec.AT_MOST );
        // MeasureSpec keeps the mode in the top two bits, so the size is shifted down to fit the
        // remaining bits. The parent's height limit is replaced rather than passed on.
        super.onMeasure( widthMeasureSpec, heightNoScrollView );
    }

}
