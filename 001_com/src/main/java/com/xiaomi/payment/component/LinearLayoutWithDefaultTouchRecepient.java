/*
 * Gives the children the first chance at each touch. When neither a child nor the layout takes it,
 * the event is shifted into the recipient's coordinates and dispatched to the recipient.
 */
package com.xiaomi.payment.component;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A LinearLayout that hands touches no child took to a default recipient view, with the
 * coordinates moved into that view's frame.
 */
public class LinearLayoutWithDefaultTouchRecepient extends LinearLayout {

    private final Rect mTempRect = new Rect();
    private View mDefaultTouchRecepient;

    public LinearLayoutWithDefaultTouchRecepient(Context context) {
        super(context);
    }

    public LinearLayoutWithDefaultTouchRecepient(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDefaultTouchRecepient(View defaultTouchRecepient) {
        mDefaultTouchRecepient = defaultTouchRecepient;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mDefaultTouchRecepient == null) {
            return super.dispatchTouchEvent(ev);
        }
        if (super.dispatchTouchEvent(ev)) {
            return true;
        }
        // Converting a zero rect gives just the offset from this layout to the recipient, which
        // must be a descendant. With the recipient at (40, 100), the rect becomes (-40, -100), so
        // a touch at (50, 120) reaches it as (10, 20).
        mTempRect.set(0, 0, 0, 0);
        offsetRectIntoDescendantCoords(mDefaultTouchRecepient, mTempRect);
        // The event is moved in place, so the caller sees the new location afterwards.
        ev.setLocation(ev.getX() + mTempRect.left, ev.getY() + mTempRect.top);
        return mDefaultTouchRecepient.dispatchTouchEvent(ev);
    }
}
