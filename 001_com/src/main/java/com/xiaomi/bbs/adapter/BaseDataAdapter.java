package com.xiaomi.bbs.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over an ArrayList: newView creates a row, bindView fills it for new and recycled
 * rows. A null update hides all rows until the next non-null one.
 */
public abstract class BaseDataAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected ArrayList<T> mData;
    protected boolean mDataValid;

    public BaseDataAdapter(Context context) {
        mContext = context;
        mDataValid = false;
    }

    /**
     * Keeps an ArrayList by reference (other lists are copied), so outside changes to it show after notifyDataSetChanged.
     */
    public void updateData(List<T> data) {
        if (data != null) {
            mDataValid = true;
            mData = data instanceof ArrayList ? (ArrayList<T>) data : new ArrayList<T>(data);
            notifyDataSetChanged();
        } else {
            mDataValid = false;
            notifyDataSetInvalidated();
        }
    }

    /**
     * Returns a copy, so changing it does not change the adapter.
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
    public T getItem(int position) {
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
        View v = convertView == null ? newView(mContext, position, item, parent) : convertView;
        bindView(v, position, item);
        return v;
    }

    public abstract View newView(Context context, int position, T data, ViewGroup parent);

    public abstract void bindView(View view, int position, T data);

    /**
     * A row's background by its position; none here, and subclasses may set or clear one.
     */
    protected void bindBackground(View view, int position) {
    }
}
