/*
 * An EditText that reports its content as a long. A TextWatcher added in the constructor calls the
 * listener after each text change, passing getDenomination's parse of the current text.
 */
package com.xiaomi.payment.ui.component;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The amount typed into the grid's editable cell: each change is told to the listener as a whole
 * number (0 when empty or not a number).
 */
public class DenominationEditText extends EditText {

    public interface OnDenominationEditChangedListener {
        void onChange(long value);
    }

    /**
     * Holds only one listener; while it is null (the default), changes are not reported.
     */
    private OnDenominationEditChangedListener mListener;

    public DenominationEditText(Context context) {
        this(context, null);
    }

    public DenominationEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This also fires when code changes the text, such as setText from the grid's edit
                // cell.
                if (mListener != null) {
                    mListener.onChange(getDenomination());
                }
            }
        });
    }

    public void setOnDenominationEditChangedListener(OnDenominationEditChangedListener listener) {
        mListener = listener;
    }

    public long getDenomination() {
        // Trimming lets " 50 " parse as 50. Text such as "5.5", or a number beyond the range of
        // long, throws NumberFormatException and gives 0, the same as empty text. "-5" parses as
        // -5.
        String text = getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
