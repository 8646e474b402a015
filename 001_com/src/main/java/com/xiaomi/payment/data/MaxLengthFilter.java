package com.xiaomi.payment.data;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Input filter that caps text at mMax characters as counted by the formatter's getValidCharNum, so
 * characters the formatter does not count do not use up the limit. Inserted text is trimmed to fit
 * the remaining room.
 */
public class MaxLengthFilter<T extends Formatter> implements InputFilter {
    private int mMax;
    private T mFormatter;

    public MaxLengthFilter(int max, T formatter) {
        mMax = max;
        mFormatter = formatter;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
            int dend) {
        CharSequence result = null;

        String sReplaced = source.subSequence(start, end).toString();
        int sReplacedLen = mFormatter.getValidCharNum(sReplaced);

        // Inserted text with no counted characters is accepted unchanged, because returning null
        // accepts the edit.
        if (sReplacedLen == 0) {
            return null;
        }

        int dLen = mFormatter.getValidCharNum(dest.toString());
        String dReplaced = dest.subSequence(dstart, dend).toString();
        int dReplacedLen = mFormatter.getValidCharNum(dReplaced);

        // Room left once the replaced range is removed; for example, with max 10, dest counting 8
        // and 2 counted characters being replaced, keep is 4.
        int keep = mMax - (dLen - dReplacedLen);
        if (keep <= 0) {
            result = "";
        } else if (keep >= end - start) {
            // keep original
        } else {
            // Turns the room into an end index in source, so the trim counts raw characters from
            // start.
            keep += start;
            // Re-consider surrogates
            if (Character.isHighSurrogate(source.charAt(keep - 1))) {
                --keep;
                if (keep == start) {
                    return "";
                }
            }
            result = source.subSequence(start, keep);
        }
        return result;
    }
}
