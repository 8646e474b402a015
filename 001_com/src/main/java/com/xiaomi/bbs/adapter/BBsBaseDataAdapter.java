/*
 * Generic list adapter that holds a caller-supplied list and produces rows of one view type,
 * CustomView. updateData stores the list reference itself and sets mDataValid, and getCount,
 * getItem and getView read it directly. getView reuses a recycled row or calls newView, then
 * always calls bindView.
 */
package com.xiaomi.bbs.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.xiaomi.bbs.util.LogUtil;

import java.util.ArrayList;

public abstract class BBsBaseDataAdapter<T, CustomView extends View> extends BaseAdapter {
	private static final String TAG = BBsBaseDataAdapter.class.getSimpleName();
	protected Context mContext;
	protected ArrayList<T> mData;
	protected boolean mDataValid;

	public BBsBaseDataAdapter(Context context) {
		mContext = context;
		mDataValid = false;
	}

	/**
	 * Keeps the caller's list, not a copy, so later changes to it appear after the next notify.
	 * Null invalidates but keeps the old reference.
	 */
	public void updateData(ArrayList<T> data) {
		if (data != null) {
			mDataValid = true;
			mData = data;
			notifyDataSetChanged();
		} else {
			mDataValid = false;
			notifyDataSetInvalidated();
		}
	}

	/**
	 * A snapshot copy, empty when no list was ever set.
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
	public CustomView getView(int position, View convertView, ViewGroup parent) {
		LogUtil.d(TAG, "getView: " + position);
		if (!mDataValid) {
			throw new IllegalStateException(
					"this should only be called when the data is valid");
		}
		if (position < 0 || position >= mData.size()) {
			throw new IllegalStateException("couldn't get view at this position "
					+ position);
		}

		final T item = mData.get(position);
		View v;
		if (convertView == null) {
			v = newView(mContext, position, item, parent);
		} else {
			v = convertView;
		}

		// The cast assumes every recycled row came from this adapter's newView.
		bindView((CustomView) v, position, item);
		return (CustomView) v;
	}

	/**
	 * 为当前adapter初始化一个自定义的view
	 */
	public abstract CustomView newView(Context context, int postion, T data,
			ViewGroup parent);

	/**
	 * 将指定的数据填充至View
	 */
	public abstract void bindView(CustomView view, int position, T data);

	@SuppressLint("ResourceAsColor")
	protected void bindBackground(final View view, final int position) {

	}
}
