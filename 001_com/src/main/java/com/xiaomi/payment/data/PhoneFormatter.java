/*
 * Adapts Formatter to phone numbers: dialable characters count as valid input, and the platform's
 * formatting watcher is attached to an edit field. Text is formatted in the default locale's
 * number style, and part of a number is masked by passing a start and end index to addMask.
 */
package com.xiaomi.payment.data;

import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.widget.EditText;

import java.util.Locale;

public class PhoneFormatter extends Formatter {
    private static final int HOME_PHONE_LENGTH = 8;
    private static final int HOME_PHONE_START_MASK_INDEX = 2;

    private static final int HOME_PHONE_END_MASK_INDEX = 5;

    private static final int MOBILE_PHONE_START_MASK_INDEX = 3;
    private static final int MOBILE_PHONE_END_MASK_INDEX = 9;

    @Override
    public boolean isSeparator(char c) {
        // anything that is neither dialable nor a letter separates the digits
        return !(PhoneNumberUtils.isDialable(c) || Character.isLetter(c));
    }

    @Override
    public boolean isValidCharacter(char c) {
        return PhoneNumberUtils.isDialable(c);
    }

    @Override
    public void bindFormattingTextWatcher(EditText editText) {
        editText.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
    }

    @Override
    public void format(Editable text) {
        PhoneNumberUtils.formatNumber(text,
                PhoneNumberUtils.getFormatTypeForLocale(Locale.getDefault()));
    }

    @Override
    public void cover(Editable text) {
        int phoneLen = text.length();
        int startIndex;
        int endIndex;
        // The length counts every character, separators included. Eight or fewer characters is
        // treated as a home number and masked from index 2 to 5, and anything longer as a mobile
        // number masked from 3 to 9, so an 11-character number gets 3 and 9.
        if (phoneLen <= HOME_PHONE_LENGTH) {
            // cover home phone
            startIndex = HOME_PHONE_START_MASK_INDEX;
            endIndex = HOME_PHONE_END_MASK_INDEX;
        } else {
            // cover mobile phone
            startIndex = MOBILE_PHONE_START_MASK_INDEX;
            endIndex = MOBILE_PHONE_END_MASK_INDEX;
        }
        addMask(text, startIndex, endIndex);
    }
}
