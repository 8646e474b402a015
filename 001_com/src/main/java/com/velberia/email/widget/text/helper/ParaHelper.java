package com.velberia.email.widget.text.helper;

import android.text.Editable;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

import com.velberia.email.widget.text.span.SpanInterval;
import com.velberia.email.widget.text.span.SpanIntervalHelper;

/**
 * Paragraph helpers: a plain paragraph is a LeadingMarginSpan.Standard(0) over one line.
 */
public class ParaHelper {

    /**
     * Makes [start, end) one plain paragraph per line, each ending after its '\n'. Paragraph spans
     * reaching into the range keep only their parts outside it.
     */
    public static void applyParaByNChar(Editable editable, int start, int end) {
        if (start >= end) {
            return;
        }
        SpanInterval range = new SpanInterval(start, end);
        LeadingMarginSpan.Standard[] paras = editable.getSpans(start, end, LeadingMarginSpan.Standard.class);
        for (LeadingMarginSpan.Standard para : paras) {
            SpanInterval[] rests = SpanIntervalHelper.substract(SpanIntervalHelper.getInterval(editable, para), range);
            editable.removeSpan(para);
            for (SpanInterval rest : rests) {
                if (!rest.isEmpty()) {
                    editable.setSpan(new LeadingMarginSpan.Standard(0), rest.start, rest.end, Spanned.SPAN_PARAGRAPH);
                }
            }
        }
        int lineStart = start;
        for (int i = start; i < end; i++) {
            if (editable.charAt(i) == '\n') {
                editable.setSpan(new LeadingMarginSpan.Standard(0), lineStart, i + 1, Spanned.SPAN_PARAGRAPH);
                lineStart = i + 1;
            }
        }
        // A last line without '\n' is a paragraph only at the end of the text, where
        // SPAN_PARAGRAPH allows it to end.
        if (lineStart < end && end == editable.length()) {
            editable.setSpan(new LeadingMarginSpan.Standard(0), lineStart, end, Spanned.SPAN_PARAGRAPH);
        }
    }
}
