/*
 * Marks a whole list's text range with fixed first-line and later-line margins. It records the
 * list's type, numbering format and bullet text. It draws nothing itself: markers come from
 * ListItemSpan items, whose builder reads this span's type. Margins are fixed at construction,
 * either by ListSpanBuilder or from a Parcel that writeToParcel filled in the same first-then-rest
 * order.
 */
package com.velberia.email.widget.text.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;

public class ListSpan implements LeadingMarginSpan {
    /**
     * 指定列表的样式
     */
    private ListType listType = ListType.UNNUMBERED;
    /**
     * 如果列表是{@link com.velberia.email.widget.text.span.ListType#NUMBERED},指定需要的编号的类别
     */
    private AutoNumberingType autoNumberingType = AutoNumberingType.BulletArabicPeriod;
    /**
     * 如果列表是{@link com.velberia.email.widget.text.span.ListType#UNNUMBERED}，指定需要的样式图案
     */
    private String bulletChar = "\u2022";
    private final int firstMargin;
    private final int restMargin;

    private ListSpan(int firstMargin, int restMargin) {
        this.firstMargin = firstMargin;
        this.restMargin = restMargin;
    }

    /**
     * Reads only the two margins. Type, numbering format and bullet keep their field defaults:
     * UNNUMBERED, BulletArabicPeriod and the bullet character.
     */
    public ListSpan(Parcel p) {
        firstMargin = p.readInt();
        restMargin = p.readInt();
    }

    public ListType getListType() {
        return listType;
    }

    public void setListType(ListType listType) {
        this.listType = listType;
    }

    public AutoNumberingType getAutoNumberingType() {
        return autoNumberingType;
    }

    public void setAutoNumberingType(AutoNumberingType autoNumberingType) {
        this.autoNumberingType = autoNumberingType;
    }

    public String getBulletChar() {
        return bulletChar;
    }

    public void setBulletChar(String bulletChar) {
        this.bulletChar = bulletChar;
    }

    @Override
    public int getLeadingMargin(boolean first) {
        // setEvery makes both margins equal, so all lines indent alike. SpanBuilder and
        // ListTagHandler pass 0, which gives no indent at all.
        return first ? firstMargin : restMargin;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom, CharSequence text, int start, int end, boolean first, Layout layout) {

    }

    /**
     * The order must match the Parcel constructor: firstMargin first, then restMargin.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(firstMargin);
        parcel.writeInt(restMargin);
    }

    /**
     * Margins default to 0 and the type to UNNUMBERED. create sets the type after construction,
     * because the private constructor takes only the margins.
     */
    public static class ListSpanBuilder {
        private ListType listType = ListType.UNNUMBERED;
        private int firstMargin = 0;
        private int restMargin = 0;
        private ListSpan span;

        public ListSpanBuilder setListType(ListType listType) {
            this.listType = listType;
            return this;
        }


        /**
         * Sets one value for both margins; this builder has no setter for the first margin alone.
         */
        public ListSpanBuilder setEvery(int everyMargin) {
            this.restMargin = everyMargin;
            this.firstMargin = everyMargin;
            return this;
        }

        public ListSpan create() {
            span = new ListSpan(firstMargin, restMargin);
            span.setListType(listType);
            return span;
        }
    }


}
