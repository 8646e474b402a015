/*
 * Base for vlayout DelegateAdapter sections backed by an ArrayList: it holds the data, answers
 * count, id and item lookups with guards for a null list and bad positions, and routes
 * RecyclerView's create and bind callbacks to two abstract methods. VH is used only in the
 * unchecked cast in onBindViewHolder, so customNewViewHolder must return holders of type VH.
 */
package com.xiaomi.bbs.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.alibaba.android.vlayout.DelegateAdapter;

import java.util.ArrayList;

public abstract class BaseDelegateDataAdapter<T, VH> extends DelegateAdapter.Adapter {

    protected Context mContext;
    protected ArrayList<T> mData;

    public BaseDelegateDataAdapter(Context context, ArrayList<T> dataList) {
        mContext = context;
        // The caller's list is kept by reference, so later changes to it show up in the adapter.
        mData = dataList;
    }

    public BaseDelegateDataAdapter(Context context) {
        mData = new ArrayList<T>();
        mContext = context;
    }

    /**
     * 更新Adapter数据并刷新界面
     *
     * @param dataList
     */
    public void updateData(ArrayList<T> dataList) {
        if (null != dataList) {
            // A null list is ignored and no refresh happens. Otherwise the given list replaces
            // mData by reference.
            mData = dataList;
            notifyDataSetChanged();
        }
    }

    public ArrayList<T> getData() {
        // Returns a fresh copy, so callers can change the result without touching the adapter's
        // list.
        ArrayList<T> list = new ArrayList<T>();
        if (list != null) {
            list.addAll(mData);
        }

        return list;
    }

    public void clear() {
        if (null != mData) {
            // Empties the list without calling notifyDataSetChanged, so the views update only
            // after a later notify.
            mData.clear();
        }
    }

    @Override
    public int getItemCount() {
        return (mData == null ? 0 : mData.size());
    }

    @Override
    public long getItemId(int position) {
        return (mData == null || mData.isEmpty() ? 0 : position);
    }

    protected T getItem(int position) {
        // Returns null for a null or empty list, or for a position outside 0 to size minus 1, such
        // as position 3 in a 3-item list.
        if (null != mData && !mData.isEmpty() && position >= 0 && position < mData.size()) {
            return mData.get(position);
        }

        return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return customNewViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        customBindViewHolder((VH) holder, position);
    }


    public abstract RecyclerView.ViewHolder customNewViewHolder(ViewGroup parent, int viewType);

    public abstract void customBindViewHolder(final VH holder, final int position);

}
