package com.xiaomi.bbs.util;

import android.text.Spannable;
import android.text.style.URLSpan;
import android.text.util.Linkify;

import com.xiaomi.bbs.widget.MLURLSpan;

/**
 * Linkify whose links are {@link MLURLSpan}s, so that the caller can give each its own click
 * handling. The mask takes the bits of {@link Linkify} (web, e-mail, phone, map).
 */
public class MLLinkify {

    /** Returns whether any link was added. A match that the filter (if any) refuses stays plain text. */
    public static boolean addLinks(Spannable text, int mask, Linkify.MatchFilter matchFilter) {
        // Bits outside Linkify.ALL are dropped. When Linkify finds nothing, the text is left
        // unchanged.
        if (!Linkify.addLinks(text, mask & Linkify.ALL)) {
            return false;
        }
        boolean added = false;
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            // Spans that are already MLURLSpans stay as they are.
            if (span instanceof MLURLSpan) {
                continue;
            }
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            int flags = text.getSpanFlags(span);
            // The span is removed before the filter runs, so a refused match loses its link. An
            // accepted one keeps the same range and flags.
            text.removeSpan(span);
            if (matchFilter == null || matchFilter.acceptMatch(text, start, end)) {
                text.setSpan(new MLURLSpan(span.getURL()), start, end, flags);
                added = true;
            }
        }
        return added;
    }
}
