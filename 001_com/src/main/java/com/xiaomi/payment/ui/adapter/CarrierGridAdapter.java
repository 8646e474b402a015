/*
 * Adapts prepaid-card carriers into checkable grid cells, where the base checkable adapter passes
 * each cell's checked state into bindView. newView only inflates the cell. bindView sets the name,
 * title and checked state on every call, so the check mark follows the selection rather than the
 * view.
 */
package com.xiaomi.payment.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.payment.R;
import com.xiaomi.payment.data.CheckableArrayAdapter;
import com.xiaomi.payment.recharge.PrepaidCardRechargeMethod;
import com.xiaomi.payment.ui.component.CarrierGridViewItem;

public class CarrierGridAdapter extends CheckableArrayAdapter<PrepaidCardRechargeMethod.CarrierInfo> {

    private LayoutInflater mInflater;

    public CarrierGridAdapter(Context context) {
        super(context);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, int position, PrepaidCardRechargeMethod.CarrierInfo data, ViewGroup parent) {
        CarrierGridViewItem carrierItem = (CarrierGridViewItem) mInflater.inflate(R.layout.mibi_carrier_grid_item, parent, false);
        return carrierItem;
    }

    @Override
    public void bindView(View view, int position, PrepaidCardRechargeMethod.CarrierInfo data, boolean checked) {
        // A null carrier at a bound position fails at once, with the position in the message.
        if (data == null) {
            throw new IllegalStateException("CarrierInfo data is null at this position " + position);
        }
        ((CarrierGridViewItem)view).setCarrierInfo(data.mName, data.mTitle);
        ((CarrierGridViewItem)view).setChecked(checked);
    }

}
