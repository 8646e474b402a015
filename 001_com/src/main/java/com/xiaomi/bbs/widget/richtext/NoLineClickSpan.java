package com.xiaomi.bbs.widget.richtext;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Clickable span drawn in the given color with no underline; onClick does nothing unless a
 * subclass overrides it.
 */
public class NoLineClickSpan extends ClickableSpan {
    int color = 0;

    public NoLineClickSpan(int color) {
        this.color = color;
    }

    /**
     * No click action by default; subclasses override this.
     */
    @Override
    public void onClick(View widget) {

    }

    /**
     * Applies the span color and draws the text without underline.
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(false);
    }
}
