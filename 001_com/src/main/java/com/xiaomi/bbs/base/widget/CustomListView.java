/*
 * A ListView that catches an IndexOutOfBoundsException thrown while drawing its children and logs
 * it at debug level instead of letting it propagate. Drawing for that frame stops at the point
 * where the exception was thrown.
 */
package com.xiaomi.bbs.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ListView;

public class CustomListView extends ListView {
    private final static String TAG = CustomListView.class.getSimpleName();

    public CustomListView(Context context) {
        super(context);
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            super.dispatchDraw(canvas);
        } catch(IndexOutOfBoundsException e) {
            Log.d(TAG, "IndexOutofBoundsException");
        }
    }
}
