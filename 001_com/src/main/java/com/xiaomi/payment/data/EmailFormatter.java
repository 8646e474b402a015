/*
 * Masks the local part of an email address, the text before the first '@', with asterisks through
 * the base class mask helper. It treats no character as a separator and accepts every character,
 * and its format step leaves the text unchanged.
 */
package com.xiaomi.payment.data;

import android.text.Editable;

public class EmailFormatter extends Formatter {

    private static final int MAX_MASK_LENGTH = 9;

    // Masks part of the local name, keeping more leading characters visible as it gets longer.
    private void calcAndAddMask(Editable editable, int startIndex, int endIndex) {
        int len = endIndex - startIndex;
        int maskStartIndex = 0;
        int maskEndIndex = 0;
        if (len == 1) {
            maskStartIndex = 0;
            maskEndIndex = 1;
        } else if (len == 2 || len == 3) {
            maskStartIndex = 1;
            maskEndIndex = len;
        } else if (len == 4 || len == 5) {
            maskStartIndex = 2;
            maskEndIndex = len;
        } else {
            // Example: an 8-character local part masks offsets 2 to 7, so abcdefgh becomes
            // ab*****h; from 13 characters on, exactly 9 stars follow the first two.
            if (len <= 12) {
                maskStartIndex = 2;
                maskEndIndex = len - 1;
            } else {
                maskStartIndex = 2;
                maskEndIndex = maskStartIndex + MAX_MASK_LENGTH;
            }
        }
        maskStartIndex += startIndex;
        maskEndIndex += startIndex;
        addMask(editable, maskStartIndex, maskEndIndex);
    }

    @Override
    public boolean isSeparator(char c) {
        return false;
    }

    @Override
    public boolean isValidCharacter(char c) {
        return true;
    }

    @Override
    public void cover(Editable editable) {
        // Without an '@', index is -1, so len is -1 and the range 2..-2 is rejected by addMask,
        // leaving the text as it was.
        int index = editable.toString().indexOf("@");
        calcAndAddMask(editable, 0, index);
    }

    @Override
    public void format(Editable editable) {
    }
}
