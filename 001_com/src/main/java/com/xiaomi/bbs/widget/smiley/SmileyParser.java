package com.xiaomi.bbs.widget.smiley;

import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.xiaomi.bbs.R;

/**
 * The smileys of posts: each smiley's text (as the picker inserts it and posts carry it) and its
 * image. {@link #setText} shows a text with its smiley texts drawn as images at the text's size;
 * the text's other spans (links, mentions) stay.
 */
public class SmileyParser {
    /**
     * Parallel to mSmileyV6Texts: mSmileyV6Ids[i] is the image for mSmileyV6Texts[i], so both
     * arrays must keep the same length and order.
     */
    public static final int[] mSmileyV6Ids = {
            R.drawable.smiley_00, R.drawable.smiley_01, R.drawable.smiley_02, R.drawable.smiley_03,
            R.drawable.smiley_04, R.drawable.smiley_05, R.drawable.smiley_06, R.drawable.smiley_07,
    };
    public static final String[] mSmileyV6Texts = {
            "[微笑]", "[大笑]", "[哭]", "[怒]", "[惊讶]", "[害羞]", "[赞]", "[心]",
    };

    private static final SmileyParser sInstance = new SmileyParser();

    public static SmileyParser getInstance() {
        return sInstance;
    }

    public static void setText(TextView view, CharSequence text) {
        if (view == null) {
            return;
        }
        if (text == null) {
            // A null text clears the view.
            view.setText(null);
            return;
        }
        // Matches are found in the plain string and spans are set on a builder made from the same
        // text, so the indices agree and the existing spans stay.
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        String s = text.toString();
        // Images are 1.2 times the text size: 14 px text gets 16 px images, since the cast drops
        // 16.8 to 16.
        int size = (int) (view.getTextSize() * 1.2f);
        for (int i = 0; i < mSmileyV6Texts.length; i++) {
            String code = mSmileyV6Texts[i];
            int from = s.indexOf(code);
            while (from >= 0) {
                Drawable d = view.getResources().getDrawable(mSmileyV6Ids[i]);
                d.setBounds(0, 0, size, size);
                ssb.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), from, from + code.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The search resumes after each match, so "[心][心]" gets two images.
                from = s.indexOf(code, from + code.length());
            }
        }
        view.setText(ssb);
    }
}
