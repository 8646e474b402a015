/*
 * Draws one list item's marker in the leading margin of the item's first line, either a number
 * with a period or a bullet, and reserves room for it. The margin width is measured with a static
 * Paint given through setPaint, styled by the item's color, size, bold and italic settings. That
 * width is cached until a setter changes one of those settings. Measuring and drawing both capture
 * the paint's fields in a PaintState, apply the item style and then restore those fields. Items
 * are made by ListItemSpanBuilder, which takes the number from the parent ListSpan's type.
 */
package com.velberia.email.widget.text.span;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

/**
 * 列表项的样式
 */
public class ListItemSpan implements LeadingMarginSpan {
    /**
     * Fixed gap added after the measured marker width, in the same units getLeadingMargin returns.
     */
    public static final int STANDARD_GAP_WIDTH = 15;
    /**
     * getLeadingMargin measures the first n characters of this string to size an n-digit marker,
     * so the width does not depend on which digits appear.
     */
    private static String measureSample = "XXXXXXXXXX";
    /**
     * 画笔
     */
    private static Paint paint;
    /**
     * Width from the last measurement; it is valid only while needsMeasure is false.
     */
    private float leadingWidth;
    /**
     * 第几项
     */
    private int number;
    /**
     * 项目字体颜色
     */
    private int fontColor = Color.BLACK;
    /**
     * 项目字号
     */
    private float fontSize = 0;
    private boolean fontItalic = false;
    private boolean fontBold = false;
    private boolean fontUnderline = false;
    /**
     * Starts true so the first getLeadingMargin call measures. Setters that change color, size,
     * bold, italic or number set it again.
     */
    private boolean needsMeasure = true;

    /**
     * Measuring dereferences this shared paint, not the paint that drawLeadingMargin receives, so
     * it has to be set before the first getLeadingMargin call.
     */
    public static void setPaint(Paint paint) {
        ListItemSpan.paint = paint;
    }

    /**
     * 用于保存默认的画笔状态
     */
    private static class PaintState {
        private Paint.Style style;
        private Paint paint;
        private int color;
        private boolean fakeBoldText;
        private float textSize;
        private float textSkewX;

        public PaintState(Paint paint) {
            this.paint = paint;
        }

        public Paint getPaint() {
            return paint;
        }

        public Paint.Style getStyle() {
            return style;
        }

        public int getColor() {
            return color;
        }

        public boolean isFakeBoldText() {
            return fakeBoldText;
        }

        public float getTextSize() {
            return textSize;
        }

        public float getTextSkewX() {
            return textSkewX;
        }

        /**
         * Reads the five fields that applyItemStyle changes from the constructor's paint, then
         * returns this so construction and capture chain in one expression.
         */
        public PaintState capture() {
            style = paint.getStyle();
            color = paint.getColor();
            fakeBoldText = paint.isFakeBoldText();
            textSize = paint.getTextSize();
            textSkewX = paint.getTextSkewX();
            return this;
        }

    }

    /**
     * Private, so instances come from ListItemSpanBuilder.create.
     */
    private ListItemSpan() {
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        if (this.number != number) needsMeasure = true;
        this.number = number;
    }

    public int getFontColor() {
        return fontColor;
    }

    public void setFontColor(int fontColor) {
        if (this.fontColor != fontColor) {
            this.fontColor = fontColor;
            needsMeasure = true;
        }
    }

    public void setFontSize(float fontSize) {
        if (this.fontSize != fontSize) {
            this.fontSize = fontSize;
            needsMeasure = true;
        }
    }

    /**
     * Leaves needsMeasure alone, and applyItemStyle never reads this flag, so it affects neither
     * the width nor the drawing.
     */
    public void setFontUnderline(boolean b) {
        fontUnderline = b;
    }

    public boolean isFontUnderline() {
        return fontUnderline;
    }

    public float getFontSize() {
        return fontSize;
    }

    public void setFontItalic(boolean fontItalic) {
        if (this.fontItalic != fontItalic) {
            this.fontItalic = fontItalic;
            needsMeasure = true;
        }
    }

    public boolean isFontItalic() {
        return fontItalic;
    }

    public boolean isFontBold() {
        return fontBold;
    }

    public void setFontBold(boolean fontBold) {
        if (this.fontBold != fontBold) {
            this.fontBold = fontBold;
            needsMeasure = true;
        }
    }

    @Override
    public int getLeadingMargin(boolean first) {
        // Measures only after a relevant setter ran; every other call returns the cached width.
        if (needsMeasure) {
            PaintState ps = new PaintState(paint).capture();
            applyItemStyle(paint);
            // Bullet items (number -1) and any other negative number are sized like a one-digit
            // number.
            if (number < 0) {
                leadingWidth = paint.measureText(measureSample, 0, 1);
            } else {
                if (number >= 0 && number < 10) {
                    leadingWidth = paint.measureText(measureSample, 0, 1);
                } else if (number >= 10 && number < 100) {
                    leadingWidth = paint.measureText(measureSample, 0, 2);
                } else if (number >= 100 && number < 1000) {
                    leadingWidth = paint.measureText(measureSample, 0, 3);
                } else if (number >= 1000 && number < 10000) {
                    leadingWidth = paint.measureText(measureSample, 0, 4);
                } else if (number >= 10000 && number < 100000) {
                    leadingWidth = paint.measureText(measureSample, 0, 5);
                } else if (number >= 100000 && number < 1000000) {
                    leadingWidth = paint.measureText(measureSample, 0, 6);
                } else if (number >= 1000000 && number < 10000000) {
                    leadingWidth = paint.measureText(measureSample, 0, 7);
                } else if (number >= 1000000 && number < 10000000) {
                    leadingWidth = paint.measureText(measureSample, 0, 8);
                } else if (number >= 10000000 && number < 100000000) {
                    leadingWidth = paint.measureText(measureSample, 0, 9);
                } else {
                    leadingWidth = paint.measureText(measureSample, 0, measureSample.length());
                }
            }
            restorePaintState(ps);
            needsMeasure = false;
        }
        // The float width is truncated before the gap is added, so 16.7 becomes 16 + 15 = 31.
        return (int) leadingWidth + STANDARD_GAP_WIDTH;
    }

    @Override
    public void drawLeadingMargin(Canvas canvas, Paint paint, int x, int dir, int top, int baseline, int bottom, CharSequence text, int start, int end, boolean first, Layout layout) {
        Spanned spanned = (Spanned) text;
        // A paragraph span is asked to draw on every line it covers. Drawing only where the line
        // starts at the span's start puts the marker on the item's first line alone.
        if (spanned.getSpanStart(this) == start) {
            PaintState ps = new PaintState(paint).capture();
            applyItemStyle(paint);
            // Number -1 draws a bullet, and any other value draws the number with a period, so 3
            // gives "3.". x + dir shifts the text one pixel in the paragraph direction dir gives.
            canvas.drawText(number != -1 ? number + "." : "•", x + dir, baseline, paint);
            restorePaintState(ps);
        }
    }

    /**
     * A fontSize of 0 keeps the paint's current size. Italic only adds skew, so a non-italic item
     * keeps whatever skew the paint already had.
     */
    private void applyItemStyle(Paint paint) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fontColor);
        if (fontSize != 0)
            paint.setTextSize(fontSize);
        paint.setFakeBoldText(fontBold);
        if (fontItalic)
            paint.setTextSkewX(-.25f);
    }


    /**
     * Writes back onto ps.getPaint(), so callers must capture the same paint they styled, as both
     * callers here do.
     */
    private void restorePaintState(PaintState ps) {
        Paint p = ps.getPaint();
        p.setStyle(ps.getStyle());
        p.setColor(ps.getColor());
        p.setFakeBoldText(ps.isFakeBoldText());
        p.setTextSkewX(ps.getTextSkewX());
        p.setTextSize(ps.getTextSize());
    }

    public static class ListItemSpanBuilder {
        private ListSpan parent;
        /**
         * Defaults to -1, so a builder without setNumber makes a bullet item.
         */
        private int number = -1;
        private ListItemSpan span;

        public ListItemSpanBuilder setParent(ListSpan parent) {
            this.parent = parent;
            return this;
        }

        public ListItemSpanBuilder setNumber(int number) {
            this.number = number;
            return this;
        }


        public ListItemSpan create() {
            span = new ListItemSpan();
            // The number survives only under a non-null parent whose type is not UNNUMBERED.
            // setNumber(3) under a NUMBERED parent gives 3; under a UNNUMBERED parent or no parent
            // it gives -1.
            if (parent != null && !parent.getListType().equals(ListType.UNNUMBERED))
                span.number = this.number;
            else
                span.number = -1;
            return span;
        }

    }

}
