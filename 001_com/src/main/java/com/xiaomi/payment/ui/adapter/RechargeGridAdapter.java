/*
 * Adapts recharge types into grid cells. newView inflates a cell from the adapter's context and
 * calls its one-time bind, and bindView passes the type to rebind.
 */
package com.xiaomi.payment.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.payment.R;
import com.xiaomi.payment.data.ArrayAdapter;
import com.xiaomi.payment.recharge.RechargeType;
import com.xiaomi.payment.ui.item.RechargeGridItem;

public class RechargeGridAdapter extends ArrayAdapter<RechargeType> {

    public RechargeGridAdapter(Context context) {
        super(context);
    }

    @Override
    public View newView(Context context, int position, RechargeType data, ViewGroup parent) {
        RechargeGridItem rechargeGridItem = (RechargeGridItem) LayoutInflater.from(mContext).inflate(R.layout.mibi_recharge_grid_item, parent, false);
        rechargeGridItem.bind();
        
        return rechargeGridItem;
    }
    
    @Override
    public void bindView(View view, int position, RechargeType data) {
        // A null recharge type at a bound position is rejected, with the position in the message,
        // before any cast or rebind.
        if (data == null) {
            throw new IllegalStateException("RechargeType data is null at this position " + position);
        }
        ((RechargeGridItem)view).rebind(data);
    }

}
