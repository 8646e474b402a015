/*
 * An EditText whose formatting and length limit both follow one formatter type. setFormatType
 * installs the formatter through FormatterUtils and records the type, and setMaxLength builds its
 * length filter from that same type's formatter.
 */
package com.xiaomi.payment.component;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;

import com.xiaomi.payment.data.Formatter;
import com.xiaomi.payment.data.FormatterUtils;
import com.xiaomi.payment.data.MaxLengthFilter;

public class FormattableEditText extends EditText {

    private FormatterUtils.FormatterType mFormatType = FormatterUtils.FormatterType.TYPE_NORMAL;

    public FormattableEditText(Context context) {
        super(context);
    }

    public FormattableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FormattableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setFormatType(FormatterUtils.FormatterType type) {
        FormatterUtils.setFormatter(this, type);
        mFormatType = type;
    }

    public void setMaxLength(int maxLen) {
        // A non-positive length is ignored, and a null type skips the filter. The new filter
        // replaces any existing input filters. It uses the type stored by setFormatType, so call
        // that method first.
        if (maxLen > 0 && mFormatType != null) {
            Formatter formatter = mFormatType.getFormatter();
            MaxLengthFilter<Formatter> filter = new MaxLengthFilter<Formatter>(maxLen, formatter);
            this.setFilters(new InputFilter[] {
                filter
            });
        }
    }
}
