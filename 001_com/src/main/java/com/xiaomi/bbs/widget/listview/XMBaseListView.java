/*
 * Extends a ListView so that index-out-of-bounds exceptions thrown during touch dispatch are
 * swallowed, and the event is reported as not handled.
 */
package com.xiaomi.bbs.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class XMBaseListView extends ListView{

    public XMBaseListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public XMBaseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XMBaseListView(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        try {
            return super.dispatchTouchEvent(event);
        }catch (ArrayIndexOutOfBoundsException e) {
        }
        catch (IndexOutOfBoundsException ex) {
        }
        // Reached only after one of those exceptions is caught; false tells the parent the event
        // was not consumed.
        return false;


    }

}
