/*
 * Base for input formatters: subclasses decide which characters are valid or separators and how
 * text is formatted and masked. The String overloads wrap the input in a SpannableStringBuilder,
 * run the matching Editable method in place and return the result. The nested watcher reformats
 * the field after each user edit. It stops once the user types or deletes a separator, and resumes
 * only after the field is emptied.
 */
package com.xiaomi.payment.data;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.widget.EditText;

public abstract class Formatter {

    /**
     * Each call registers a new watcher with its own state, so binding twice formats twice.
     */
    public void bindFormattingTextWatcher(EditText editText) {
        editText.addTextChangedListener(new FormattingTextWatcher());
    }

    public String clean(String numbers) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(numbers);
        clean(ssb);
        return ssb.toString();
    }

    public void clean(Editable editable) {
        int index = 0;
        // The index only advances when a character is kept, because a deletion shifts the next
        // character into the current slot.
        while (index < editable.length()) {
            char c = editable.charAt(index);
            if (!isValidCharacter(c)) {
                editable.delete(index, index + 1);
            } else {
                ++index;
            }
        }
    }

    public int getValidCharNum(String numbers) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(numbers);
        return getValidCharNum(ssb);
    }

    public int getValidCharNum(Editable editable) {
        int num = 0;
        int index = 0;
        while (index < editable.length()) {
            char c = editable.charAt(index);
            if (isValidCharacter(c)) {
                ++num;
            }
            ++index;
        }
        return num;
    }

    public String format(String numbers) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(numbers);
        format(ssb);
        return ssb.toString();
    }

    protected void addMask(Editable editable, int startIndex, int endIndex) {
        // A negative start or a reversed range is ignored; an empty range replaces nothing.
        if (startIndex < 0 || startIndex > endIndex) {
            return;
        }
        // The end is clamped to the text length, so masking 2..11 on a 7-character text writes 5
        // stars over offsets 2 to 7.
        int maskEnd = Math.min(endIndex, editable.length());
        StringBuilder masks = new StringBuilder();
        for (int j = 0; j < maskEnd - startIndex; j++) {
            masks.append("*");
        }
        editable.replace(startIndex, maskEnd, masks, 0, maskEnd - startIndex);
    }

    protected void addLimitMask(Editable editable, int startIndex, int endIndex, int limits) {
        // Caps the masked count at limits: start 3, end 10 and limits 4 mask offsets 3 to 7.
        int limitEnd = Math.min(startIndex + limits, endIndex);
        addMask(editable, startIndex, limitEnd);
    }

    public abstract boolean isSeparator(char c);

    public abstract boolean isValidCharacter(char c);

    public abstract void format(Editable editable);

    public abstract void cover(Editable editable);

    public String cover(String numbers) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(numbers);
        cover(ssb);
        return ssb.toString();
    }

    class FormattingTextWatcher implements TextWatcher {

        /**
         * Set while format edits the text, because those edits fire this watcher's callbacks again
         * and must not trigger another format or stop formatting.
         */
        private boolean mSelfChange = false;
        private boolean mStopFormatting;

        private boolean hasSeparator(final CharSequence s, final int start, final int count) {
            for (int i = start; i < start + count; i++) {
                if (isSeparator(s.charAt(i))) {
                    return true;
                }
            }
            return false;
        }

        private void stopFormatting() {
            mStopFormatting = true;
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (mStopFormatting) {
                // Once stopped, formatting resumes only when the text becomes empty.
                mStopFormatting = s.length() != 0;
            } else {
                if (!mSelfChange) {
                    mSelfChange = true;
                    format(s);
                    mSelfChange = false;
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (!mSelfChange) {
                if (!mStopFormatting) {
                    if (count > 0) {
                        // Checks the characters about to be removed or replaced, so deleting a
                        // separator stops formatting.
                        if (hasSeparator(s, start, count)) {
                            stopFormatting();
                        }
                    }
                }
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!mSelfChange) {
                if (!mStopFormatting) {
                    if (count > 0) {
                        // Checks the newly inserted characters, so typing or pasting a separator
                        // stops formatting.
                        if (hasSeparator(s, start, count)) {
                            stopFormatting();
                        }
                    }
                }
            }
        }
    }
}
