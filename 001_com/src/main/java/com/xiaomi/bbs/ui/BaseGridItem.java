package com.xiaomi.bbs.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A grid or list cell that renders one item of type T: a BaseListItem under the name the cells
 * of the publish and filter grids use.
 */
public abstract class BaseGridItem<T> extends BaseListItem<T> {
    /**
     * The constructor that layout inflation calls, so the cell can be declared in a layout file.
     */
    public BaseGridItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
