/*
 * PagerAdapter base that keeps its own copy of the items and builds one view per page. Subclasses
 * supply newView and bindView; instantiateItem calls both and adds the result to the pager, and
 * the view itself is the key the pager keeps for that page.
 */
package com.xiaomi.bbs.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter over a list of items: each page is made by newView and filled by bindView.
 */
public abstract class BasePageAdapter<T> extends PagerAdapter {
    protected Context mContext;
    /**
     * Filled by copying in updateData, so later changes to the caller's list don't reach it.
     */
    protected ArrayList<T> mData = new ArrayList<T>();

    public BasePageAdapter(Context context) {
        mContext = context;
    }

    /**
     * Replaces the pages with the given items; null is ignored.
     */
    public void updateData(List<T> data) {
        if (data != null) {
            mData.clear();
            mData.addAll(data);
            notifyDataSetChanged();
        }
    }

    public T getData(int position) {
        return mData.get(position);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and rebuild every page after notifyDataSetChanged, so
        // replaced items always show.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        T data = getData(position);
        View view = newView(mContext, data, container);
        bindView(view, position, data);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity matches a view with the object that instantiateItem returned for it.
        return view == object;
    }

    public abstract View newView(Context context, T data, ViewGroup parent);

    public abstract void bindView(View view, int position, T data);
}
