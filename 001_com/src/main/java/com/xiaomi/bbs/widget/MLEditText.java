package com.xiaomi.bbs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The app's text field, used in layouts under this name.
 */
public class MLEditText extends EditText {

    /**
     * Keeps the platform's plain-context constructor, for creating the field in code.
     */
    public MLEditText(Context context) {
        super(context);
    }

    /**
     * The constructor a layout inflater calls.
     */
    public MLEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Also takes a default style attribute.
     */
    public MLEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
