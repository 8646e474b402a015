package com.xiaomi.bbs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The app's plain button, used in layouts under this name.
 */
public class CommonButton extends Button {

    /**
     * Keeps the platform's plain-context constructor, for creating the button in code.
     */
    public CommonButton(Context context) {
        super(context);
    }

    /**
     * The constructor a layout inflater calls.
     */
    public CommonButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Also takes a default style attribute.
     */
    public CommonButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
