package com.xiaomi.passport.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.xiaomi.passport.R;

/**
 * An input field that stands in a group of fields drawn as one box: its corners are rounded where
 * it ends the group.
 */
public class PassportGroupEditText extends EditText {

    /**
     * The background for each place in a group: the first field, the last field, or a field
     * standing alone.
     */
    public enum Style {
        FirstItem(R.drawable.passport_group_edit_first),
        LastItem(R.drawable.passport_group_edit_last),
        SingleItem(R.drawable.passport_group_edit_single);

        final int background;

        Style(int background) {
            this.background = background;
        }
    }

    /**
     * Only the constructor for layouts exists, so the field is made from XML.
     */
    public PassportGroupEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStyle(Style style) {
        // Replaces the whole background with the drawable of the place.
        setBackgroundResource(style.background);
    }
}
