/*
 * Draws the marker of one list paragraph in the leading margin: a bullet when the number is -1,
 * otherwise the number followed by a dot. The margin width is the measured width of a run of
 * template characters as long as the number's digit count, plus a fixed gap. That width is cached
 * until a number or font setter actually changes a value. Measuring and drawing both borrow a
 * Paint, push this item's color, size, bold and italic onto it through setPaintByProperties, and
 * then put the earlier values back from a PaintArgs snapshot. Instances come only from the nested
 * builder, which picks the number from the parent list's type.
 */
package com.velberia.email.widget.text.span;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

/**
 * a span to make listitem in a listspan, <br>
 * <b>make some assertions about list item</b> <br>
 * 1.each list item in a listspan must occupy A WHOLE PARAGRAPH. so this belief simplied the
 * implementation,e.g.can obtain the list item number from itself <br>
 *
 * <pre>
 * ListSpan
 *   -ListItemSpan1(number=1)
 *   -...
 *   -ListItemSpan3(number=3)
 *   -NormalTextSpan
 *      -ListItemSpan1(number=1)--not allowed
 * </pre>
 *
 */
public class ListItemSpan implements LeadingMarginSpan {

    /**
     * Pixels added after the marker width, so with a one-digit number the margin is the width of
     * one template character plus 15.
     */
    public final static int STANDARD_GAP_WIDTH = 15;

    /**
     * Measured instead of the real digits, so every number with the same digit count gets the same
     * margin; getLeadingMargin chooses how long a prefix to measure from the digit count of
     * mNumber.
     */
    private static String MEASURE_TEMPLATE = "XXXXXXXXXX";

    // number is -1 while it is bullets list
    private int mNumber;

    private int mFontColor = Color.BLACK;
    /**
     * Zero means keep the text size already on the paint; setPaintByProperties overrides the size
     * only when this is non-zero.
     */
    private float mFontSize = 0;

    private boolean mIsItalic = false;
    // a style var ListItemspan be set,so @mStyleChanged=true, when leadingmargin will be recaclulate
    private boolean mStyleChanged = true;
    // pre-measured width of list item number
    private float mNumberWidth;

    private boolean mIsFontBold = false;
    /**
     * Shared by every item and used for measuring in getLeadingMargin, which dereferences it
     * directly, so setPaint must be called before any margin is requested; each measurement
     * restores the paint's earlier values afterwards.
     */
    private static Paint mPaint;
    private boolean mIsUnderLine = false;


    public static void setPaint(Paint paint) {
        mPaint = paint;
    }

    /**
     * Private, so spans are made through ListItemSpanBuilder.
     */
    private ListItemSpan() {

    }

    public int getNumber() {
        return mNumber;
    }

    /**
     * Only a real change marks the cached width stale, and setting the same number again keeps it;
     * the color, size, italic and bold setters follow the same rule.
     */
    public void setNumber(int number) {
        if (mNumber != number) {
            mNumber = number;
            mStyleChanged = true;
        }
    }

    public int getFontColor() {
        return mFontColor;
    }

    public void setFontColor(int fontColor) {
        if (mFontColor != fontColor) {
            mFontColor = fontColor;
            mStyleChanged = true;
        }
    }

    public void setFontSize(float fontSize) {
        if (mFontSize != fontSize) {
            mFontSize = fontSize;
            mStyleChanged = true;
        }
    }

    /**
     * Unlike the other setters, this one leaves mStyleChanged alone, and setPaintByProperties
     * never applies underline, so it changes neither the margin nor the drawn marker.
     */
    public void setFontUnderline(boolean fontUnderline) {
        mIsUnderLine = fontUnderline;
    }

    public boolean isFontUnderline() {
        return mIsUnderLine;
    }

    public float getFontSize() {
        return mFontSize;
    }

    public void setFontItalic(boolean isItanic) {
        if (mIsItalic != isItanic) {
            mIsItalic = isItanic;
            mStyleChanged = true;
        }
    }

    public boolean isFontItalic() {
        return mIsItalic;
    }

    public boolean isFontBold() {
        return mIsFontBold;
    }

    public void setFontBold(boolean fontBold) {
        if (mIsFontBold != fontBold) {
            mIsFontBold = fontBold;
            mStyleChanged = true;
        }
    }

    public static class ListItemSpanBuilder {
        private ListItemSpan mListItemSpan;
        /**
         * Defaults to -1, so a builder given no number creates a bullet item even under a numbered
         * parent.
         */
        private int mNumber = -1;
        private ListSpan mParent;

        public ListItemSpanBuilder setParent(ListSpan parent) {
            mParent = parent;
            return this;
        }

        public ListItemSpanBuilder setNumber(int number) {
            mNumber = number;
            return this;
        }

        /**
         * A missing parent or an UNNUMBERED list forces -1, which means a bullet; otherwise the
         * builder's number is used as given. Each call makes a new span.
         */
        public ListItemSpan create() {
            mListItemSpan = new ListItemSpan();
            if (mParent == null || mParent.getListType().equals(ListType.UNNUMBERED)) {
                mListItemSpan.setNumber(-1);
            } else {
                mListItemSpan.setNumber(mNumber);
            }
            return mListItemSpan;
        }
    }

    /**
     * Snapshot of the five paint properties that setPaintByProperties can change, so restorePaint
     * can undo them; save must run before the snapshot is read.
     */
    private static class PaintArgs {
        private Paint.Style mStyle;
        private int mOldColor;
        private boolean isFakeBoldText;
        private float mTextSize;
        private float mTextSkewX;
        private Paint mPaint;

        public PaintArgs(Paint paint) {
            mPaint = paint;
        }

        public Paint getPaint() {
            return mPaint;
        }

        public Paint.Style getStyle() {
            return mStyle;
        }

        public int getColor() {
            return mOldColor;
        }

        public boolean isFakeBoldText() {
            return isFakeBoldText;
        }

        public float getTextSize() {
            return mTextSize;
        }

        public float getTextSkewX() {
            return mTextSkewX;
        }


        public PaintArgs save() {
            mStyle = mPaint.getStyle();
            mOldColor = mPaint.getColor();
            isFakeBoldText = mPaint.isFakeBoldText();
            mTextSize = mPaint.getTextSize();
            mTextSkewX = mPaint.getTextSkewX();
            return this;
        }

    }

    /**
     * The width is cached and remeasured only after a setter changed the number or a style that
     * affects it.
     */
    @Override
    public int getLeadingMargin(boolean first) {

        // The first call always measures, since mStyleChanged starts true.
        if (mStyleChanged) {
            PaintArgs paintArgs = new PaintArgs(mPaint);
            paintArgs.save();
            // measure with this item's font properties, then restore the paint
            setPaintByProperties(mPaint);
            // E.g. number 42 falls in the 10..99 branch and measures the first two template
            // characters, so the margin is that width plus 15; a bullet measures one character,
            // the same as a one-digit number.
            if (mNumber < 0) {
                // bullets has one width.
                mNumberWidth = mPaint.measureText(MEASURE_TEMPLATE, 0, 1);
            } else if (mNumber >= 0 && mNumber < 10) {
                mNumberWidth = mPaint.measureText(MEASURE_TEMPLATE, 0, 1);
            } else if (mNumber >= 10 && mNumber < 100) {
                mNumberWidth = mPaint.measureText(MEASURE_TEMPLATE, 0, 2);
            } else if (mNumber >= 100 && mNumber < 1000) {
                mNumberWidth = mPaint.measureText(MEASURE_TEMPLATE, 0, 3);
            } else if (mNumber >= 1000 && mNumber < 10000) {
                mNumberWidth = mPaint.measureText(MEASURE_TEMPLATE, 0, 4);
            } else if (mNumber >= 10000 && mNumber < 100000) {
                mNumberWidth = mPaint.measureText(MEASURE_TEMPLATE, 0, 5);
            } else if (mNumber >= 100000 && mNumber < 1000000) {
                mNumberWidth = mPaint.measureText(MEASURE_TEMPLATE, 0, 6);
            } else if (mNumber >= 1000000 && mNumber < 10000000) {
                mNumberWidth = mPaint.measureText(MEASURE_TEMPLATE, 0, 7);
            } else if (mNumber >= 1000000 && mNumber < 10000000) {
                mNumberWidth = mPaint.measureText(MEASURE_TEMPLATE, 0, 8);
            } else if (mNumber >= 10000000 && mNumber < 100000000) {
                mNumberWidth = mPaint.measureText(MEASURE_TEMPLATE, 0, 9);
            } else {
                mNumberWidth = mPaint.measureText(MEASURE_TEMPLATE, 0,
                        MEASURE_TEMPLATE.length());
            }
            restorePaint(paintArgs);
            mStyleChanged = false;
        }

        // The cast truncates the float width before the gap is added.
        return (int) mNumberWidth + STANDARD_GAP_WIDTH;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline,
            int bottom, CharSequence text, int start, int end, boolean first, Layout l) {
        String number;
        // Only the line where this span begins gets the marker; wrapped lines of the same
        // paragraph keep the margin but draw nothing. This relies on each item covering one whole
        // paragraph.
        if (((Spanned) text).getSpanStart(this) == start) {
            PaintArgs paintArgs = new PaintArgs(p);
            paintArgs.save();
            setPaintByProperties(p);
            // E.g. number 3 draws "3.", and -1 draws a bullet.
            number = (mNumber != -1 ? mNumber + "." : "•");
            // dir is the paragraph direction from Layout, +1 or -1, so the marker sits one pixel
            // inward from x.
            c.drawText(number, x + dir, baseline, p);
            restorePaint(paintArgs);
        }
    }

    /**
     * Writes back the same set of values that save read, so the caller's paint leaves this span
     * unchanged.
     */
    private void restorePaint(PaintArgs paintArgs) {
        Paint p = paintArgs.getPaint();
        p.setStyle(paintArgs.getStyle());
        p.setColor(paintArgs.getColor());
        p.setFakeBoldText(paintArgs.isFakeBoldText());
        p.setTextSkewX(paintArgs.getTextSkewX());
        p.setTextSize(paintArgs.getTextSize());
    }

    /**
     * Style and color are always set; size is set only when non-zero and skew only when italic, so
     * a non-italic item keeps whatever skew the paint already had.
     */
    private void setPaintByProperties(Paint p) {
        p.setStyle(Paint.Style.FILL);
        p.setColor(mFontColor);

        if (mFontSize != 0) {
            p.setTextSize(mFontSize);
        }

        p.setFakeBoldText(mIsFontBold);
        if (mIsItalic) {
            // A negative skew slants the glyphs to the right, giving fake italics.
            p.setTextSkewX(-0.25f);
        }
    }
}
