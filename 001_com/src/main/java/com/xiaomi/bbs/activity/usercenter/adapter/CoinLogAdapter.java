/*
 * Shows coin history rows, one per CoinLog: newView inflates the shared log cell and stores a
 * holder of its three text views as the view tag, and bindView reads that tag back to fill in
 * reason, time and coin change. Reason and time are shown exactly as received; only the coin
 * amount is reformatted.
 */
package com.xiaomi.bbs.activity.usercenter.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.usercenter.model.CoinLogResult;
import com.xiaomi.bbs.adapter.BaseDataAdapter;

public class CoinLogAdapter extends BaseDataAdapter<CoinLogResult.CoinLog> {

    public CoinLogAdapter(Context context) {
        super(context);
    }

    @Override
    public View newView(Context context, int position, CoinLogResult.CoinLog object, ViewGroup parent) {
        View view = View.inflate(context, R.layout.log_cell_layout, null);
        CoinLogViewHolder holder = new CoinLogViewHolder();
        holder.reasonView = (TextView)view.findViewById(R.id.reasonView);
        holder.opView = (TextView)view.findViewById(R.id.opView);
        holder.timeView = (TextView)view.findViewById(R.id.timeView);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, int position, CoinLogResult.CoinLog object) {
        CoinLogViewHolder holder = (CoinLogViewHolder)view.getTag();
        holder.reasonView.setText(object.getReason());
        holder.timeView.setText(object.getDateline());

        // Any amount without a minus sign is shown as a gain, so "5" becomes "+5" while "-3" is
        // shown unchanged; a null or empty amount clears the field.
        String coin = object.getCoins();
        if(!TextUtils.isEmpty(coin)){
            if(coin.contains("-"))
            {
                holder.opView.setText(coin);
            }
            else
            {
                holder.opView.setText("+"+coin);
            }
        }else {
            holder.opView.setText("");
        }
    }

    private class CoinLogViewHolder {
        public TextView reasonView;
        public TextView opView;
        public TextView timeView;
    }

}
