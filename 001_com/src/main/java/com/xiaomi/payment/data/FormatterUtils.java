package com.xiaomi.payment.data;

import android.text.Editable;
import android.widget.EditText;

/**
 * Picks the formatter of each kind of text the payment screens show or take: phone numbers,
 * e-mail addresses, and codes such as card numbers and vouchers (TYPE_NORMAL).
 */
public class FormatterUtils {

    /**
     * Each type holds one formatter instance, shared by every field and call in the process.
     */
    public enum FormatterType {
        TYPE_NORMAL(new CodeFormatter()),
        TYPE_PHONE(new PhoneFormatter()),
        TYPE_EMAIL(new EmailFormatter());

        private final Formatter mFormatter;

        FormatterType(Formatter formatter) {
            mFormatter = formatter;
        }

        public Formatter getFormatter() {
            return mFormatter;
        }
    }

    public static void setFormatter(EditText editText, FormatterType type) {
        type.getFormatter().bindFormattingTextWatcher(editText);
    }

    public static String cover(String text, FormatterType type) {
        return type.getFormatter().cover(text);
    }

    public static String clean(String text, FormatterType type) {
        return type.getFormatter().clean(text);
    }

    /**
     * Letters and digits in groups of four split by spaces; covering keeps the first and last four
     * characters.
     */
    private static class CodeFormatter extends Formatter {
        private static final int GROUP = 4;

        @Override
        public boolean isSeparator(char c) {
            return c == ' ';
        }

        @Override
        public boolean isValidCharacter(char c) {
            return Character.isLetterOrDigit(c);
        }

        @Override
        public void format(Editable editable) {
            clean(editable);
            // After clean strips the spaces, one space goes after every four characters, and the
            // step of five skips the space just added. "12345678" becomes "1234 5678"; a length
            // that is a multiple of four gets no trailing space.
            for (int i = GROUP; i < editable.length(); i += GROUP + 1) {
                editable.insert(i, " ");
            }
        }

        @Override
        public void cover(Editable editable) {
            // Masks from index 4 up to four characters before the end.
            addMask(editable, GROUP, editable.length() - GROUP);
        }
    }
}
