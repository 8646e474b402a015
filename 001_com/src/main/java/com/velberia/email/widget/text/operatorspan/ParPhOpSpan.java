/*
 * Rebuilds plain paragraph styling over the range this placeholder span covers when execute is
 * called. It first clears the old LeadingMarginSpan.Standard spans that overlap the range. It then
 * gives each line inside the range its own zero-margin paragraph span.
 */
package com.velberia.email.widget.text.operatorspan;

import android.text.Editable;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

import com.velberia.email.widget.text.span.SpanInterval;
import com.velberia.email.widget.text.span.SpanIntervalHelper;

public class ParPhOpSpan extends PhOpSpan {
    private Editable text;

    public ParPhOpSpan(Editable text) {
        this.text = text;
    }

    @Override
    public void execute() {
        SpanInterval pi = SpanIntervalHelper.getInterval(text, this);
        // Each overlapping Standard span is removed. Fresh zero-margin spans are set on the
        // intervals SpanIntervalHelper.substract returns for it, and num counts them.
        LeadingMarginSpan[] lmss = text.getSpans(pi.start, pi.end, LeadingMarginSpan.Standard.class);
        int num = 0;
        for (Object lms : lmss) {
            SpanInterval lmsi = SpanIntervalHelper.getInterval(text, lms);
            SpanInterval[] sis = SpanIntervalHelper.substract(lmsi, pi);
            for (int i = 0; i < sis.length; ++i) {
                text.setSpan(new LeadingMarginSpan.Standard(0), sis[i].start, sis[i].end, Spanned.SPAN_PARAGRAPH);
                ++num;
            }
            text.removeSpan(lms);
        }

        if (!pi.isEmpty()) {
            // 按行拆分，每行设置一个段落样式
            String paraText = text.subSequence(pi.start, pi.end).toString();
            int start = 0;
            // Worked example: a range 10..15 holding "ab\ncd" gets 10..13 here, with the newline
            // included. Its last line "cd" is handled below.
            for (int end = paraText.indexOf('\n', start); end != -1; start = end + 1, end = paraText.indexOf('\n', start)) {
                text.setSpan(new LeadingMarginSpan.Standard(0), start + pi.start, pi.start + end + 1, Spanned.SPAN_PARAGRAPH);
            }
            // A range that ends with a newline is already fully covered. Otherwise the trailing
            // partial line gets a span up to pi.end, 13..15 in the example.
            if (paraText.charAt(paraText.length() - 1) != '\n') {
                text.setSpan(new LeadingMarginSpan.Standard(0), start + pi.start, pi.end, Spanned.SPAN_PARAGRAPH);
            }

            text.removeSpan(this);
        } else if (num >= 2) {
            text.removeSpan(this);
        }
    }
}
