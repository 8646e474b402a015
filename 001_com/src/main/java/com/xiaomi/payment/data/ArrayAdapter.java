package com.xiaomi.payment.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over its own copy of the data: a row's view is made once by newView and filled
 * by bindView each time it shows.
 */
public abstract class ArrayAdapter<T> extends BaseAdapter {

    protected final Context mContext;
    /**
     * Holds its own list: updateData copies the elements, so later changes to the caller's list
     * show only after another updateData. getData hands out this list itself, and changes made
     * through it need notifyDataSetChanged.
     */
    protected final List<T> mData = new ArrayList<T>();

    public ArrayAdapter(Context context) {
        mContext = context;
    }

    /** Replaces the data. */
    public void updateData(List<T> data) {
        updateData(data, false);
    }

    /** Appends the data when append is true, else replaces it with it; null counts as empty. */
    public void updateData(List<T> data, boolean append) {
        if (!append) {
            mData.clear();
        }
        if (data != null) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return mData;
    }

    /**
     * Compares with equals; -1 when absent.
     */
    public int indexOf(T item) {
        return mData.indexOf(item);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when the data is replaced or reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = getItem(position);
        // A recycled view skips newView, so newView must not depend on its position or item, and
        // bindView must set everything a row shows.
        View view = convertView != null ? convertView : newView(mContext, position, item, parent);
        bindView(view, position, item);
        return view;
    }

    public abstract View newView(Context context, int position, T data, ViewGroup parent);

    public abstract void bindView(View view, int position, T data);
}
