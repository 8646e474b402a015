/*
 * Defines the abstract base for list rows, a responsive relative layout that subclasses fill from
 * one item of type T.
 */
package com.xiaomi.bbs.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.xiaomi.bbs.widget.ResponsiveRelativeLayout;

import java.text.SimpleDateFormat;

public abstract class BaseListItem<T> extends ResponsiveRelativeLayout {
    public BaseListItem(Context context, AttributeSet attr) {
        super(context, attr);
    }

    /**
     * Subclasses copy one item's data into their child views and must support being called again
     * to rebind a reused row.
     */
    public abstract void bind(T t);
    /**
     * Optional hook that receives a shared date format; rows that show no dates can ignore it
     * because the default does nothing.
     */
    public void init(SimpleDateFormat simpleDateFormat) {}
}
