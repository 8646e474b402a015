package com.xiaomi.payment.ui.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.xiaomi.payment.R;
import com.xiaomi.payment.component.CommonGridViewItem;

/**
 * The grid's last cell, where the user types an amount of their own; its unit shows like a
 * normal cell's, and the typed amount goes to the edit listener.
 */
public class DenominationGridViewEditItem extends CommonGridViewItem {

    private TextView mUnitView;
    private DenominationEditText mEditText;
    private boolean mUnitAlwaysVisible;

    public DenominationGridViewEditItem(Context context) {
        super(context);
    }

    public DenominationGridViewEditItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mUnitView = (TextView) findViewById(R.id.item_unit);
        mEditText = (DenominationEditText) findViewById(R.id.item_value);
    }

    @Override
    public void setChecked(boolean checked) {
        // The unit shows while the cell is checked, or always when the flag is set. The flag only
        // takes effect at the next setChecked.
        mUnitView.setVisibility(checked || mUnitAlwaysVisible ? View.VISIBLE : View.GONE);
        super.setChecked(checked);
    }

    public void setUnit(String unit) {
        // A null or empty unit keeps the text the view already has.
        if (!TextUtils.isEmpty(unit)) {
            mUnitView.setText(unit);
        }
    }

    public void setUnitAlwaysVisible(boolean unitAlwaysVisible) {
        mUnitAlwaysVisible = unitAlwaysVisible;
    }

    /** A custom amount chosen before (0: none) shows in the cell. */
    public void setDenomination(long denomination) {
        // An amount of 0 or less clears the cell. Setting the text also tells the edit listener,
        // which gets 0 for the empty text.
        mEditText.setText(denomination > 0 ? String.valueOf(denomination) : "");
    }

    public void setEditChangedListener(DenominationEditText.OnDenominationEditChangedListener listener) {
        mEditText.setOnDenominationEditChangedListener(listener);
    }
}
