/*
 * Puts a GridView in front of a CheckableArrayAdapter. A click on an enabled cell, or a call from
 * code, goes to the adapter, which records the one selected position and tells its listener. Call
 * setAdapter before any other method here, because mAdapter is null until then.
 */
package com.xiaomi.payment.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.xiaomi.payment.data.CheckableArrayAdapter;

import java.util.List;

/**
 * A grid whose cells are chosen one at a time: a tap on an enabled cell selects it in the
 * grid's CheckableArrayAdapter.
 */
public class CommonGridView<T> extends GridView {

    private CheckableArrayAdapter<T> mAdapter;

    public CommonGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on a disabled cell changes nothing.
                if (view.isEnabled()) {
                    mAdapter.setPositionSelected(position);
                }
            }
        });
    }

    /**
     * Only this overload records the adapter; the inherited setAdapter(ListAdapter) leaves
     * mAdapter unset.
     */
    public void setAdapter(CheckableArrayAdapter<T> adapter) {
        mAdapter = adapter;
        super.setAdapter(adapter);
    }

    public void setData(List<T> data) {
        mAdapter.updateData(data);
    }

    public void setOnItemSelectedListener(CheckableArrayAdapter.OnItemSelectedListener<T> listener) {
        mAdapter.setOnItemSelectedListener(listener);
    }

    public void setItemSelected(T item) {
        mAdapter.setItemSelected(item);
    }

    public void setPositionSelected(int position) {
        mAdapter.setPositionSelected(position);
    }

    /**
     * Returns the adapter's chosen item rather than the grid's own selection.
     */
    @Override
    public T getSelectedItem() {
        return mAdapter.getSelectedItem();
    }
}
