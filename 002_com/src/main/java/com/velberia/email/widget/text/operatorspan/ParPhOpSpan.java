/*
 * A span marking a range where paragraph spans must be rebuilt. When executed, it cuts its
 * interval out of existing LeadingMarginSpan.Standard paragraphs, then makes one new paragraph per
 * line inside the interval. It must be attached to the Editable before execute is called.
 */
package com.velberia.email.widget.text.operatorspan;

import android.text.Editable;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

import com.velberia.email.widget.text.span.SpanInterval;
import com.velberia.email.widget.text.span.SpanIntervalHelper;

/**
 * 用段操作替换
 * <br>{@link LeadingMarginSpan.Standard}
 */
public class ParPhOpSpan extends PhOpSpan {
    private Editable mEditable;
    public ParPhOpSpan(Editable editable) {
        mEditable = editable;
    }

    @Override
    public void execute() {
        // The span's own attached bounds on the Editable set the area to rebuild.
        SpanInterval interval = SpanIntervalHelper.getInterval(mEditable, this);
        Object[] pSpans = mEditable.getSpans(interval.start, interval.end, LeadingMarginSpan.Standard.class);

        //删除掉在Interval 中已存在的段
        //既然是存在，自然与Interval 必然有相交情形，算一下相交，然后计算残余的区间
        int splitPartCount = 0;
        for (Object pSpan : pSpans) {
            SpanInterval pSpanInterval = SpanIntervalHelper.getInterval(mEditable, pSpan);
            // Whatever the subtraction leaves of each overlapping paragraph stays a paragraph, and
            // splitPartCount counts those leftover pieces.
            SpanInterval[] results = SpanIntervalHelper.substract(pSpanInterval, interval);
            for (int i = 0; i < results.length; i++) {
                mEditable.setSpan(new LeadingMarginSpan.Standard(0), results[i].start, results[i].end, Spanned.SPAN_PARAGRAPH);
                splitPartCount++;
            }
            mEditable.removeSpan(pSpan);
        }

        if (interval.isEmpty() == false) {
            String text = mEditable.subSequence(interval.start, interval.end).toString();
            int textStart = 0;
            for (; ; ) {
                // For "ab\ncd" over [0,5), this gives a paragraph over [0,3) that includes its
                // newline, and the tail check adds [3,5).
                int textEnd = text.indexOf('\n', textStart);
                if (textEnd == -1) {
                    break;
                }
                mEditable.setSpan(new LeadingMarginSpan.Standard(0), interval.start + textStart, interval.start + textEnd + 1, Spanned.SPAN_PARAGRAPH);
                textStart = textEnd + 1;
            }
            //最后一个字符不是'\n'的情形
            if (text.charAt(text.length()-1) != '\n') {
                mEditable.setSpan(new LeadingMarginSpan.Standard(0), interval.start + textStart, interval.end, Spanned.SPAN_PARAGRAPH);
            }
            mEditable.removeSpan(this);
            return;
        }
        // For an empty interval, the span removes itself only when the subtraction left at least
        // two pieces; otherwise it stays attached.
        if (splitPartCount >= 2) {
            mEditable.removeSpan(this);
        }
    }
}
