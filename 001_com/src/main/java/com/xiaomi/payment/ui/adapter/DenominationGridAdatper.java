/*
 * Lays out money denominations in a grid with a fixed column count, where every row is full. Real
 * amounts come first, then disabled empty cells pad the last row, and an optional editable cell
 * for a custom amount takes the final position. updateData rebuilds two parallel lists: mData
 * holds the amounts and mTypeData holds each cell's view type, and the view-type and selection
 * methods read the type list by position. The unit, the unit visibility and the custom amount are
 * applied only when a cell is created.
 */
package com.xiaomi.payment.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.collect.Lists;
import com.xiaomi.payment.R;
import com.xiaomi.payment.component.CommonGridViewItem;
import com.xiaomi.payment.data.CheckableArrayAdapter;
import com.xiaomi.payment.ui.component.DenominationEditText;
import com.xiaomi.payment.ui.component.DenominationGridViewEditItem;
import com.xiaomi.payment.ui.component.DenominationGridViewNormalItem;

import java.util.List;

public class DenominationGridAdatper extends CheckableArrayAdapter<Long> {
    private static final int NORMAL_TYPE = 0;
    private static final int EMPTY_TYPE = 1;
    private static final int EDITABLE_TYPE = 2;
    private final int TYPE_COUNT = 3;
    private LayoutInflater mInflater;
    /**
     * Holds the denominations as supplied, without padding or the editable cell; mData is rebuilt
     * from this list on every update.
     */
    private List<Long> mOriginData;
    /**
     * Holds one view type per position and always has the same length as mData.
     */
    private List<Integer> mTypeData;
    /**
     * Column count read from resources; it decides how many empty cells pad the last row.
     */
    private int mGridColums;
    /**
     * Custom amount given to the editable cell when that cell is created; it stays 0 while editing
     * is off.
     */
    private long mEditItemDenomination;

    private boolean mCanEdit;
    private String mUnit;
    private boolean mUnitAlwaysVisible = false;

    private DenominationEditText.OnDenominationEditChangedListener mEditItemTextListener;

    public DenominationGridAdatper(Context context) {
        super(context);
        mInflater = LayoutInflater.from(context);
        mOriginData = Lists.newArrayList();
        mTypeData = Lists.newArrayList();
        mCanEdit = false;
        mGridColums = context.getResources().getInteger(R.integer.mibi_num_grid_columns);
    }

    public void setUnit(String unit) {
        mUnit = unit;
    }

    public void setUnitAlwaysVisible(boolean alwaysVisible) {
        mUnitAlwaysVisible = alwaysVisible;
    }

    public void setEditable(boolean canEdit) {
        mCanEdit = canEdit;
    }

    /**
     * Takes effect only if setEditable(true) was called first; otherwise the amount is reset to 0.
     */
    public void setEditItemDenomination(long denomination) {
        if (mCanEdit) {
            mEditItemDenomination = denomination;
        } else {
            mEditItemDenomination = 0;
        }
    }

    public void setOnEditChangedListener(DenominationEditText.OnDenominationEditChangedListener listener) {
        mEditItemTextListener = listener;
    }

    /**
     * Returns the index of the editable cell, or -1 when editing is off or there is no data.
     */
    private int getEditItemPosition() {
        return mTypeData.indexOf(EDITABLE_TYPE);
    }

    @Override
    public void updateData(List<Long> data, boolean updated) {
        if (data == null) {
            data = Lists.newArrayList();
        }
        // With updated false the stored denominations are replaced; with updated true the new ones
        // are appended to those already held.
        if (!updated) {
            mOriginData.clear();
        }
        mOriginData.addAll(data);

        mData.clear();
        mTypeData.clear();
        int finalCount;
        for (int i = 0; i < mOriginData.size(); i++) {
            mData.add(mOriginData.get(i));
            mTypeData.add(NORMAL_TYPE);
        }
        // pad the last row with empty items
        int remainder = mOriginData.size() % mGridColums;
        // For example, 7 amounts in 3 columns give remainder 1 and quotient 2, so finalCount is 9
        // and two empty cells are added. 6 amounts give remainder 0 and no padding.
        int quotient = mOriginData.size() / mGridColums;
        if (remainder == 0) {
            finalCount = mOriginData.size();
        } else {
            finalCount = (quotient + 1) * mGridColums;
        }
        for (int i = 0; i < finalCount - mOriginData.size(); i++) {
            mData.add(Long.valueOf(0));
            mTypeData.add(EMPTY_TYPE);
        }
        // The editable cell takes the last cell; if rows were full it replaces the last real
        // denomination, and with no data at all there is no cell to take.
        if (mCanEdit && !mData.isEmpty()) {//如果有填写项
            mData.set(mData.size() - 1, Long.valueOf(0));
            mTypeData.set(mTypeData.size() - 1, EDITABLE_TYPE);
        }
        // Positions may now stand for different amounts, so the current selection is cleared.
        clearSelection();
    }

    /**
     * Reads the type list, so the position must be below the size set by the last updateData.
     */
    @Override
    public int getItemViewType(int position) {
        return mTypeData.get(position);
    }

    @Override
    public int getViewTypeCount() {
        // Matches the three type constants 0, 1 and 2, which Android requires to lie below this
        // count.
        return TYPE_COUNT;
    }

    @Override
    public View newView(Context context, int position, Long data, ViewGroup parent) {
        int type = getItemViewType(position);
        CommonGridViewItem item;
        // The editable cell gets the unit and the stored custom amount only here; bindView later
        // sets just its checked state and listener.
        if (type == EDITABLE_TYPE) {
            item = (DenominationGridViewEditItem) mInflater.inflate(R.layout.mibi_grid_item_edit, parent, false);
            ((DenominationGridViewEditItem) item).setUnit(mUnit);
            ((DenominationGridViewEditItem) item).setUnitAlwaysVisible(mUnitAlwaysVisible);
            ((DenominationGridViewEditItem) item).setDenomination(mEditItemDenomination);
        } else if (type == NORMAL_TYPE) {
            item = (DenominationGridViewNormalItem) mInflater.inflate(R.layout.mibi_grid_item_normal, parent, false);
            ((DenominationGridViewNormalItem) item).setUnit(mUnit);
            ((DenominationGridViewNormalItem) item).setUnitAlwaysVisible(mUnitAlwaysVisible);
        } else {
            // Padding cells are created disabled, and bindView never touches them, so they show no
            // amount.
            item = (CommonGridViewItem) mInflater.inflate(R.layout.mibi_grid_item_empty, parent, false);
            item.setEnabled(false);
        }
        return item;
    }

    @Override
    public void bindView(View view, int position, Long data, boolean checked) {
        int type = getItemViewType(position);
        // Only normal cells take their amount from the data. The editable cell's data is the 0
        // placeholder, and empty cells need nothing.
        if (type == NORMAL_TYPE) {
            DenominationGridViewNormalItem normalItem = (DenominationGridViewNormalItem) view;
            normalItem.setDenomination(data);
            normalItem.setChecked(checked);
        } else if (type == EDITABLE_TYPE) {
            DenominationGridViewEditItem editableItem = (DenominationGridViewEditItem) view;
            editableItem.setChecked(checked);
            editableItem.setEditChangedListener(mEditItemTextListener);
        }
    }

    @Override
    public void setItemSelected(Long data) {
        // An amount that is not one of the listed cells is taken as a custom amount for the
        // editable cell, for example 35 when the grid lists 10, 20 and 50.
        int position = indexOf(data);
        if (-1 == position) {//如果有填写项，就是填写项
            position = getEditItemPosition();
            // Stored only if editing is on; with no editable cell position stays -1, and
            // nothing is selected.
            setEditItemDenomination(data);
        }
        if (-1 == position) {
            return;
        }
        setPositionSelected(position);
    }

    @Override
    public void setPositionSelected(int position) {
        // Empty cells are never selected. The editable cell is selected by setting the position
        // directly and redrawing, while normal cells go through the base selection.
        int type = getItemViewType(position);
        if (type == EMPTY_TYPE){
            // ignore empty view
        } else if (type == EDITABLE_TYPE) {
            mSelectedPosition = position;
            notifyDataSetChanged();
        } else {
            super.setPositionSelected(position);
        }
    }
}
