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
     * Makes the lines of [start, end) plain paragraphs, one per line, each ending after its '\n'.
     * The range is widened to whole lines; paragraph spans reaching out of it keep their parts
     * outside.
     */
    public static void applyParaByNChar(Editable editable, int start, int end) {
        // An empty or reversed range does nothing; this also keeps charAt(end - 1) below from
        // reading index -1.
        if (start >= end) {
            return;
        }
        // Widens start back to the first character after the previous '\n', or to 0.
        while (start > 0 && editable.charAt(start - 1) != '\n') {
            start--;
        }
        // Widens end to just past the next '\n', or to the text end. For "ab\ncd\nef" and [4, 5),
        // the range becomes [3, 6).
        if (editable.charAt(end - 1) != '\n') {
            while (end < editable.length() && editable.charAt(end - 1) != '\n') {
                end++;
            }
        }
        SpanInterval range = new SpanInterval(start, end);
        LeadingMarginSpan.Standard[] paras = editable.getSpans(start, end, LeadingMarginSpan.Standard.class);
        for (LeadingMarginSpan.Standard para : paras) {
            // getSpans also returns spans that only touch the range; those are left alone.
            if (editable.getSpanEnd(para) <= start || editable.getSpanStart(para) >= end) {
                continue;
            }
            // Only the parts outside the range survive. Their cut ends fall on the widened line
            // bounds, which SPAN_PARAGRAPH requires.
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
            // The last line may have no '\n' when it ends the text; i == end - 1 closes it anyway.
            if (editable.charAt(i) == '\n' || i == end - 1) {
                editable.setSpan(new LeadingMarginSpan.Standard(0), lineStart, i + 1, Spanned.SPAN_PARAGRAPH);
                lineStart = i + 1;
            }
        }
    }
}
