/*
 * Shows experience history rows in the same cell layout as the coin history. newView builds a
 * holder of the three text views and tags the view with it, and bindView reads it back to fill
 * reason, date and experience change from each ExpLog. Unlike the coin list, the dateline here is
 * parsed as epoch seconds and printed as a year-month-day date.
 */
package com.xiaomi.bbs.activity.usercenter.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.usercenter.model.ExpLogResult;
import com.xiaomi.bbs.adapter.BaseDataAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ExpLogAdapter extends BaseDataAdapter<ExpLogResult.ExpLog> {

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    public ExpLogAdapter(Context context) {
        super(context);
    }

    @Override
    public View newView(Context context, int position, ExpLogResult.ExpLog object, ViewGroup parent) {
        View view = View.inflate(context, R.layout.log_cell_layout, null);
        ExpLogViewHolder holder = new ExpLogViewHolder();
        holder.reasonView = (TextView)view.findViewById(R.id.reasonView);
        holder.opView = (TextView)view.findViewById(R.id.opView);
        holder.timeView = (TextView)view.findViewById(R.id.timeView);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, int position, ExpLogResult.ExpLog object) {
        ExpLogViewHolder holder = (ExpLogViewHolder)view.getTag();
        holder.reasonView.setText(object.getReason());
        String time = object.getDateline();
        // Only a non-empty, all-digit string is parsed; it is taken as seconds and scaled to
        // milliseconds, so "86400" becomes 86,400,000 ms before formatting.
        if(!TextUtils.isEmpty(time) && TextUtils.isDigitsOnly(time)) {
            long dateMills = 1000L * Long.valueOf(time);
            holder.timeView.setText(dateFormat.format(new Date(dateMills)));
        }

        // Same sign rule as the coin list: "12" is shown as "+12", "-4" is left as it is, and a
        // null or empty value clears the field.
        String exp = object.getExp();
        if(!TextUtils.isEmpty(exp)){
            if(exp.contains("-"))
            {
                holder.opView.setText(exp);
            }
            else
            {
                holder.opView.setText("+"+exp);
            }
        }else {
            holder.opView.setText("");
        }
    }

    private class ExpLogViewHolder {
        public TextView reasonView;
        public TextView opView;
        public TextView timeView;
    }

}
