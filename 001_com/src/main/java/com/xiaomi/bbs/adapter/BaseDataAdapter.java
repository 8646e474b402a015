package com.xiaomi.bbs.adapter;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * BBsBaseDataAdapter over plain row views: newView creates a row, bindView fills it for new and
 * recycled rows. A null update hides all rows until the next non-null one.
 */
public abstract class BaseDataAdapter<T> extends BBsBaseDataAdapter<T, View> {

    public BaseDataAdapter(Context context) {
        super(context);
    }

    /**
     * Keeps an ArrayList by reference (other lists are copied), so outside changes to it show after notifyDataSetChanged.
     */
    public void updateData(List<T> data) {
        // Null is passed on unchanged. Any list that is not an ArrayList is copied once into a new
        // ArrayList.
        updateData(data == null || data instanceof ArrayList ? (ArrayList<T>) data : new ArrayList<T>(data));
    }
}
