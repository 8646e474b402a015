/*
 * One horizontal row of amount items, each a TextView inflated from a layout. Each item shows "+"
 * and its amount and is enabled only if the amount does not exceed the shared current wealth.
 * setRowData rebuilds the items, sets their text, tags and enabled state, then binds clicks. A
 * click forwards the item and its tag string to the listener, which may be set before or after
 * setRowData because the handlers read the field only when clicked.
 */
package com.xiaomi.bbs.editor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.bbs.R;

import java.util.ArrayList;
import java.util.List;

public class WealthTableRow extends LinearLayout {

    public interface OnClickWealthTableItemListener {
        void OnClickWealthTableItem(View view, String value);
    }

    /**
     * Static, so every row instance shares it. setCurrentWealth on any row changes the limit for
     * all rows whose updateValues runs afterwards.
     */
    private static int currentWealth = 0;
    public int mChildNum;
    private int[] rowData;
    private OnClickWealthTableItemListener itemListener;
    private String prefix = "+";
    private List<TextView> itemViews = new ArrayList<>();

    public WealthTableRow(Context context) {
        super(context);
    }

    public WealthTableRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCurrentWealth(int wealth) {
        currentWealth = wealth;
    }

    public void setRowData(int[] values) {
        // Null or empty input leaves the row as it was, including any earlier items.
        if (values == null || values.length == 0) {
            return;
        }
        this.rowData = values;
        mChildNum = rowData.length;
        buildItemViews();
        updateValues();
        bindClickListeners();
    }

    private void buildItemViews() {
        // The row replaces any params it was given with full width. WealthTableLayout adds its top
        // margin only after this call.
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setOrientation(HORIZONTAL);
        // Clearing both the child views and the list lets setRowData run again without duplicating
        // items, and keeps itemViews indexes matching rowData indexes.
        removeAllViews();
        itemViews.clear();

        for (int i = 0; i < mChildNum; i++) {
            TextView view = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.editor_wealth_table_row,
                    this, false);
            itemViews.add(view);
            // The first item drops its left margin so the row starts at its edge; the others keep
            // the margin from the inflated layout.
            if (i == 0) {
                LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
                layoutParams.leftMargin = 0;
                view.setLayoutParams(layoutParams);
            }
            addView(view);
        }
    }

    public void updateValues() {
        for (int i = 0; i < mChildNum; i++) {
            itemViews.get(i).setText(prefix + rowData[i]);
            // The tag holds the bare number without the "+" prefix, and a click reports this
            // string.
            itemViews.get(i).setTag(String.valueOf(rowData[i]));
            // An amount equal to the wealth stays enabled: with wealth 5, the items 1, 2 and 5 are
            // enabled and 10 is disabled.
            if (rowData[i] <= currentWealth) {
                itemViews.get(i).setEnabled(true);
            } else {
                itemViews.get(i).setEnabled(false);
            }
        }
    }

    private void bindClickListeners() {
        for (int i = 0; i < mChildNum; i++) {
            itemViews.get(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemListener != null) {
                        // A disabled TextView does not fire its click listener, so only amounts
                        // within the current wealth reach the listener.
                        itemListener.OnClickWealthTableItem(v, (String) v.getTag());
                    }
                }
            });
        }
    }

    public void setOnClickWealthTableItemListener(OnClickWealthTableItemListener listener) {
        itemListener = listener;
    }
}
