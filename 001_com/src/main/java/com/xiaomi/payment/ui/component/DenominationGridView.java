/*
 * A CommonGridView of Long amounts that creates its own DenominationGridAdatper in the constructor
 * and passes each setting to it. The unit, editability and edit listener are all held by the
 * adapter, not by the view.
 */
package com.xiaomi.payment.ui.component;

import android.content.Context;
import android.util.AttributeSet;

import com.xiaomi.payment.component.CommonGridView;
import com.xiaomi.payment.ui.adapter.DenominationGridAdatper;

/**
 * The grid of amounts to recharge, with a unit, and optionally a last cell to type an amount in.
 */
public class DenominationGridView extends CommonGridView<Long> {

    /**
     * Created and installed once in the constructor; each setter below forwards to this same
     * adapter.
     */
    private final DenominationGridAdatper mDenominationAdapter;

    public DenominationGridView(Context context) {
        this(context, null);
    }

    public DenominationGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDenominationAdapter = new DenominationGridAdatper(context);
        setAdapter(mDenominationAdapter);
    }

    public void setEditable(boolean editable) {
        mDenominationAdapter.setEditable(editable);
    }

    public void setUnit(String unit) {
        mDenominationAdapter.setUnit(unit);
    }

    public void setUnitAlwaysVisible(boolean alwaysVisible) {
        mDenominationAdapter.setUnitAlwaysVisible(alwaysVisible);
    }

    /**
     * The listener is handed to the adapter; the grid view itself keeps no reference to it.
     */
    public void setOnEditChangedListener(DenominationEditText.OnDenominationEditChangedListener listener) {
        mDenominationAdapter.setOnEditChangedListener(listener);
    }
}
