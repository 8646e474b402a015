/*
 * Base list adapter that keeps items in its own ArrayList and builds rows through the subclass
 * hooks newView and bindView. mDataValid gates every read: until updateData or replaceData
 * receives a non-null list, getCount reports 0. Passing null marks the data invalid and notifies
 * observers without clearing the stored items.
 */
package com.xiaomi.bbs.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class ArrayAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected ArrayList<T> mData = new ArrayList<T>();

    /**
     * getView throws while this is false, so getCount must stay 0 until a non-null list has been
     * supplied.
     */
    protected boolean mDataValid;

    public ArrayAdapter(Context context) {
        mContext = context;
        mDataValid = false;
    }

    /**
     * Appends rather than replaces: two calls with 3 items each leave 6 items.
     */
    public void updateData(ArrayList<T> data) {
        if (data != null) {
            mDataValid = true;
            mData.addAll(data);
            notifyDataSetChanged();
        } else {
            mDataValid = false;
            notifyDataSetInvalidated();
        }
    }

    public void updateData(List<T> data) {
        if (data != null) {
            mDataValid = true;
            mData.addAll(data);
            notifyDataSetChanged();
        } else {
            mDataValid = false;
            notifyDataSetInvalidated();
        }
    }

    /**
     * Clears first, so the adapter ends up holding exactly the given items.
     */
    public void replaceData(List<T> data) {
        if (data != null) {
            mDataValid = true;
            mData.clear();
            mData.addAll(data);
            notifyDataSetChanged();
        } else {
            mDataValid = false;
            notifyDataSetInvalidated();
        }
    }

    /**
     * Does not set mDataValid, so items added before any updateData or replaceData stay hidden and
     * getCount returns 0.
     */
    public void addData(ArrayList<T> data) {
        mData.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Returns a copy; changing it does not affect the adapter.
     */
    public ArrayList<T> getData() {
        ArrayList<T> data = new ArrayList<T>();
        if (mData != null) {
            data.addAll(mData);
        }
        return data;
    }

    @Override
    public int getCount() {
        return mDataValid && mData != null ? mData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mDataValid && mData != null ? mData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return mDataValid && mData != null ? position : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!mDataValid) {
            throw new IllegalStateException("this should only be called when the data is valid");
        }
        if (position < 0 || position >= mData.size()) {
            throw new IllegalStateException("couldn't get view at this position " + position);
        }

        final T item = mData.get(position);
        View v;
        // newView is called only when there is no recycled row; bindView runs for every row, so it
        // must reset all per-item state.
        if (convertView == null) {
            v = newView(mContext, position, item, parent);
        } else {
            v = convertView;
        }
        bindView(v, position, item);
        return v;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * No notify call here, so the list view sees the empty data only after the next
     * notifyDataSetChanged.
     */
    public void clear() {
        if (mData != null) {
            mData.clear();
        }
    }

    /**
     * 为当前adapter初始化一个自定义的view
     */
    public abstract View newView(Context context, int postion, T data, ViewGroup parent);

    /**
     * 将指定的数据填充至View
     */
    public abstract void bindView(View v, int position, T data);
}
