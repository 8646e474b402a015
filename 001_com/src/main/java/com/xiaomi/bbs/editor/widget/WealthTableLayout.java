/*
 * Shows a grid of wealth amounts split into rows of four, under a label for the current wealth,
 * and keeps at most one amount selected across all rows. setData splits the values into
 * WealthTableRow children. setOnClickWealthTableItemListener must be called after setData, because
 * it only wraps the rows that exist at that moment. setCurrentWealth should come before setData,
 * because rows decide which amounts are enabled while they are built.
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

public class WealthTableLayout extends LinearLayout {

    private static final int ITEMS_PER_ROW = 4;
    /**
     * Four amounts, which exactly fill one row.
     */
    public static final int[] DEFAULT_VALUES = {1, 2, 5, 10};

    private int[] values;
    private int currentWealth = 0;

    private LinearLayout rowContainer;
    private TextView currentWealthView;
    private WealthTableRow[] rows;
    /**
     * Number of rows for the current values; it is set by setData and always equals rows.length.
     */
    private int rowCount;

    public WealthTableLayout(Context context) {
        super(context);
        initView();
    }

    public WealthTableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.editor_wealth_table_layout, this);
        rowContainer = (LinearLayout) view.findViewById(R.id.llWealthTableContainer);
        currentWealthView = (TextView) view.findViewById(R.id.tvCurrentWealth);
    }

    public void setData(int[] values) {
        if (values == null || values.length == 0) {
            return;
        }

        this.values = values;
        // Ceiling division: 10 values give 10 / 4 = 2 with remainder 2, so 3 rows holding 4, 4 and
        // 2 items.
        this.rowCount = this.values.length % ITEMS_PER_ROW == 0 ? this.values.length / ITEMS_PER_ROW :
                this.values.length / ITEMS_PER_ROW + 1;
        this.rows = new WealthTableRow[rowCount];

        addRows();
    }

    public void setOnClickWealthTableItemListener(final WealthTableRow.OnClickWealthTableItemListener listener) {
        if (rows == null || rows.length == 0) {
            return;
        }
        for (int i = 0; i < rows.length; i++) {
            rows[i].setOnClickWealthTableItemListener(new WealthTableRow.OnClickWealthTableItemListener() {
                @Override
                public void OnClickWealthTableItem(View view, String value) {
                    // The new state is read before clearSelection wipes every text view. Tapping
                    // the selected item turns it off, while tapping another item moves the
                    // selection.
                    boolean isSelected = !view.isSelected();
                    clearSelection(WealthTableLayout.this);
                    view.setSelected(isSelected);

                    // a deselected item is reported as "0"
                    if (listener != null) {
                        listener.OnClickWealthTableItem(view, isSelected ? value : "0");
                    }
                }
            });
        }
    }

    /**
     * Walks the whole view tree recursively and unselects every TextView, including the
     * current-wealth label, not only the amount items.
     */
    private void clearSelection(ViewGroup view) {
        int childCount = view.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = view.getChildAt(i);
            if (childAt instanceof ViewGroup) {
                clearSelection((ViewGroup) childAt);
            } else if (childAt instanceof TextView) {
                childAt.setSelected(false);
            }
        }
    }

    private void addRows() {
        WealthTableRow row = new WealthTableRow(getContext());
        rowContainer.addView(row);
        // Only the first row is given the wealth, but WealthTableRow keeps it in a static field.
        // Every row built after it therefore compares its amounts against the same value.
        row.setCurrentWealth(currentWealth);
        // minOf caps the end at the array length, so 3 values give a first row of 3 items.
        row.setRowData(copyValueRange(0, minOf(values.length, ITEMS_PER_ROW)));
        rows[0] = row;

        if (rowCount != 1) {
            for (int i = 1; i < rowCount; i++) {
                WealthTableRow newRow = new WealthTableRow(getContext());
                rowContainer.addView(newRow);
                newRow.setRowData(copyValueRange(i * ITEMS_PER_ROW, minOf(values.length, (i + 1) * ITEMS_PER_ROW)));
                // The cast holds because setRowData has just given the row LinearLayout params of
                // its own.
                LinearLayout.LayoutParams layoutParams = (LayoutParams) newRow.getLayoutParams();
                // Rows after the first get a top gap of 14. setMargins takes pixels, so this gap
                // is not scaled by density.
                layoutParams.setMargins(0, 14, 0, 0);
                newRow.setLayoutParams(layoutParams);
                rows[i] = newRow;
            }
        }
    }

    /**
     * Only the label text changes. Rows already built keep the enabled states computed from the
     * earlier value.
     */
    public void setCurrentWealth(int wealth) {
        this.currentWealth = wealth;
        currentWealthView.setText(String.format(getResources().getString(R.string.wealth_value), String.valueOf(currentWealth)));
    }

    /**
     * Returns a new array holding values from index start up to, but not including, end. If end
     * runs past the array, it stops at the last element. For example, with 6 values,
     * copyValueRange(4, 8) returns the values at indexes 4 and 5.
     */
    private int[] copyValueRange(int start, int end) {
        int[] ret;
        if (end > values.length) {
            ret = new int[values.length - start];
            for (int i = start; i < values.length; i++) {
                ret[i - start] = values[i];
            }
        } else {
            ret = new int[end - start];
            for (int i = start; i < end; i++) {
                ret[i - start] = values[i];
            }
        }
        return ret;
    }

    private int minOf(int a, int b) {
        return a >= b ? b : a;
    }
}
