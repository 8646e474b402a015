package com.xiaomi.bbs.widget;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Opens the links (e.g. {@link MLURLSpan}) of a text on a tap, and leaves a touch that hits no
 * link to the text view's own click, so rows with linked text stay clickable.
 */
public class MLLinkMovementMethod extends LinkMovementMethod {
    /**
     * One shared instance, as with the platform's LinkMovementMethod.
     */
    private static MLLinkMovementMethod sInstance;

    public static MLLinkMovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new MLLinkMovementMethod();
        }
        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        // Only down and up are checked: a down on no link is refused, and an up with no link never
        // reaches the span's onClick.
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            // Turns the touch into text layout coordinates by taking off the padding and adding
            // the scroll.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            if (layout == null) {
                // Before the text has been laid out there is nothing to hit.
                return false;
            }
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
            if (links.length == 0) {
                // False lets the touch go on to the TextView's own click handling and the parent
                // row.
                return false;
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }
}
