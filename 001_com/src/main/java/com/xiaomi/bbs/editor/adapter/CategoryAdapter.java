/*
 * Lists thread categories and marks the one whose name matches selectedTypeName with an orange
 * title and a visible hook image, while every other row gets a grey title and a hidden hook.
 */
package com.xiaomi.bbs.editor.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.adapter.BaseDataAdapter;
import com.xiaomi.bbs.model.ThreadTypeInfo;

public class CategoryAdapter extends BaseDataAdapter<ThreadTypeInfo>{
	private TextView titleView;
	private ImageView hookView;

	/**
	 * Compared by name against each item as it is bound, so a change shows only when rows are
	 * bound again; TextUtils.equals treats two nulls as equal.
	 */
	private String selectedTypeName;

	public String getSelectedTypeName() {
		return selectedTypeName;
	}

	public void setSelectedTypeName(String selectedTypeName) {
		this.selectedTypeName = selectedTypeName;
	}

	public CategoryAdapter(Context context) {
		super(context);
	}

	@Override
	public void bindView(View view, int position, ThreadTypeInfo data) {
		// Views are looked up again on every bind because no holder is cached; the two fields only
		// keep the views of the row bound most recently.
		titleView = (TextView) view.findViewById(R.id.editor_item_title);
		hookView = (ImageView) view.findViewById(R.id.editor_item_hook);
		titleView.setText(data.getName());
		if (TextUtils.equals(selectedTypeName, data.getName())) {
			titleView.setTextColor(ColorStateList.valueOf(0xffff6600));
			hookView.setVisibility(View.VISIBLE);
		} else {
			titleView.setTextColor(ColorStateList.valueOf(0xff9d9d9d));
			hookView.setVisibility(View.GONE);
		}
	}

	@Override
	public View newView(Context context, int position, ThreadTypeInfo data, ViewGroup parent) {
		// Uses the base class's mContext rather than the context argument, and takes layout params
		// from parent without adding the view to it.
		return LayoutInflater.from(mContext).inflate(R.layout.editor_category_item, parent, false);
	}
}
