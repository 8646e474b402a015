/*
 * Adds nothing to GridView: its three constructors pass straight through, so building it in code,
 * from XML or with a style gives a plain grid.
 */
package com.xiaomi.bbs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The app's grid, used in layouts under this name.
 */
public class BaseGridView extends GridView {

    public BaseGridView(Context context) {
        super(context);
    }

    public BaseGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
