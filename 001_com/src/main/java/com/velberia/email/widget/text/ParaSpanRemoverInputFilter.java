/*
 * Strips paragraph-level spans from inserted text, so only character styling reaches the
 * destination.
 */
package com.velberia.email.widget.text;

import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ParagraphStyle;

public class ParaSpanRemoverInputFilter implements InputFilter {

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		if (source instanceof Spanned) {
			// Works on a copy so the caller's source text keeps its spans.
			SpannableString ns = new SpannableString(source);
			Object[] spans = ns.getSpans(start, end, ParagraphStyle.class);
			for (int i = 0; i < spans.length; i++) {
				ns.removeSpan(spans[i]);
			}
			source = ns;
		}
		return source;
	}

}
