package com.xiaomi.bbs.activity.search.widget;

import android.content.Context;
import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * Highlight the keyword and limit the certain area.
 */
public class HighlightTextView extends TextView {

    private String text;
    private String keyword;
    private int viewWidth;

    // The color for highlight.
    private int highlightColor; 

    public HighlightTextView(Context context) {
        super(context);
    }

    public HighlightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HighlightTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Nothing is done until setText(text, keyword, color) has supplied a text.
        if (text != null) {
            // Highlighting is redone at each measure because truncation depends on the width given
            // by the parent.
            viewWidth = View.MeasureSpec.getSize(widthMeasureSpec);
            highlight();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void highlight() {
        // keyword must be non-null here; an empty keyword is found at index 0.
        final int keywordIndex = text.indexOf(keyword);
        // No need to process if no keyword.
        if (keywordIndex == -1) {
            this.setText(text);
            return;
        } else {
            // Measure the width.
            final int totalTextWidth = measureTextWidth(text);
            // Need to process when total text width is larger than view width.
            if (viewWidth < totalTextWidth) {
                final int keywordWidth = measureTextWidth(keyword);
                final int keywordStartIndex = text.indexOf(keyword);
                // Get the prefix text.
                final String prefixText = text.substring(0, keywordStartIndex);
                // Get the postfix text.
                final String postfixText = text.substring(keywordStartIndex + keyword.length(), text.length());
                final int prefixTextWidth = measureTextWidth(prefixText);
                final int postfixTextWidth = measureTextWidth(postfixText);
                // If prefix + keyword < view width, just truncate the postfix.
                if( prefixTextWidth + keywordWidth < viewWidth) {
                    this.setEllipsize(TextUtils.TruncateAt.END);
                } else if (postfixTextWidth + keywordWidth < viewWidth) {
                    // If postfix + keyword < view width, just truncate the prefix.
                    this.setEllipsize(TextUtils.TruncateAt.START);
                } else {
                    // Truncate the postfix.
                    this.setEllipsize(TextUtils.TruncateAt.END);
                    // Truncate the prefix and ensure the keyword and highlight character
                    // are in the right central region.
                    final int prefixTextMaxSubtractWidth = prefixTextWidth - (viewWidth - keywordWidth) / 2;
                    int subIndex = 0;
                    for (int i = 0; i < prefixText.length(); i++) {
                        final String prefixSubTextWithinWidth = prefixText.substring(0, i);
                        final float measuredWidthWithinWidth = getPaint().measureText(prefixSubTextWithinWidth);
                        // The first index whose leading substring reaches that width becomes the
                        // cut point; if none does, subIndex stays 0 and nothing is cut.
                        if (measuredWidthWithinWidth >= prefixTextMaxSubtractWidth) {
                            subIndex = i;
                            break;
                        }
                    }
                    // This overwrites the stored text, so a later measure works on the already-cut
                    // string.
                    text = "..." + text.substring(subIndex, text.length());
                }
            }
            // Highlight the matched text.
            highlightSpans(text, keyword);
        }
    }

    /**
     * Only stores the values; the view changes on the next measure pass, not on this call.
     */
    public void setText(String text, String keyword, final int highlightColor) {
        this.text = text;
        this.keyword = keyword;
        this.highlightColor = highlightColor;
    }

    private void highlightSpans(String text, String keyword) {
        SpannableStringBuilder spannable = new SpannableStringBuilder(text);
        int start_pos = 0;
        int end_pos = 0;
        while (keyword.length() > 0 && (end_pos = text.indexOf(keyword, start_pos)) != -1) {
            // Get the start and end index of the keyword and highlight it.
            int keyword_len = keyword.length();
            start_pos = end_pos;
            int sPos = start_pos;
            int ePos = sPos + keyword_len;
            // Searching resumes after the match, so matches never overlap and every one is
            // colored.
            start_pos += keyword_len;

            spannable.setSpan(
                    new ForegroundColorSpan(highlightColor),
                    sPos,
                    ePos,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        this.setText(spannable);
    }

    /**
     * Get the width of the content.
     */
    private int measureTextWidth(String content) {
        Paint mtPaint = getPaint();
        int w = (int) mtPaint.measureText(content);
        return w;
    }
}
