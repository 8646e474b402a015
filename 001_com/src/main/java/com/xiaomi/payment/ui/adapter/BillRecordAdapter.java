/*
 * Adapts a list of bill records into rows that show a description, a formatted time and a signed,
 * colored fee. newView only inflates the row layout. bindView fills the row from the item, using
 * one Calendar held by the adapter to format each record's timestamp.
 */
package com.xiaomi.payment.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.payment.R;
import com.xiaomi.payment.data.ArrayAdapter;
import com.xiaomi.payment.data.PaymentUtils;
import com.xiaomi.payment.task.BillRecordTask;

import java.util.Calendar;
import java.util.List;

public class BillRecordAdapter extends ArrayAdapter<BillRecordTask.Result.BillRecordItem> {
    private LayoutInflater mInflater;
    /**
     * Shared by all rows. bindView resets its time before every format, so one row never shows
     * another row's time.
     */
    private Calendar mCalendar;

    public BillRecordAdapter(Context context) {
        super(context);
        mInflater = LayoutInflater.from(context);
        mCalendar = Calendar.getInstance();
    }

    @Override
    public View newView(Context context, int position, BillRecordTask.Result.BillRecordItem data, ViewGroup parent) {
        return mInflater.inflate(R.layout.mibi_bill_list_item, parent, false);
    }

    @Override
    public void bindView(View view, int position, BillRecordTask.Result.BillRecordItem data) {
        // A null entry at a bound position is treated as a programming error and fails at once,
        // naming the position.
        if (data == null) {
            throw new IllegalStateException("BillRecordItem data is null at this position " + position);
        }

        TextView title = (TextView)view.findViewById(R.id.title);
        TextView billFee = (TextView)view.findViewById(R.id.bill_fee);
        TextView recordTime = (TextView)view.findViewById(R.id.record_time);

        title.setText(data.mBillRecordDesc);
        mCalendar.setTimeInMillis(data.mBillTime);
        recordTime.setText(DateFormat.format(mContext.getString(R.string.mibi_format_bill_date), mCalendar).toString());
        String fee = PaymentUtils.getSimplePrice(data.mBillFee);
        // Only the two known record types get a sign and a color. Any other type shows the bare
        // amount and keeps whatever text color the view already had.
        if (TextUtils.equals(data.mBillRecordType, "charge")) {
            // for recharge
            billFee.setTextColor(mContext.getResources().getColor(R.color.mibi_text_color_record_recharge_fee));
            fee = "+" + fee;
        } else if (TextUtils.equals(data.mBillRecordType, "trade")) {
            // for consume
            billFee.setTextColor(mContext.getResources().getColor(R.color.mibi_text_color_record_consume_fee));
            fee = "-" + fee;
        }
        // The signed amount, such as "+" in front of the simple price, is then placed into the
        // unit format string.
        billFee.setText(mContext.getString(R.string.mibi_unit_value, fee));
    }

    /**
     * Returns the adapter's own backing list, not a copy, so changes made through it change what
     * the adapter holds.
     */
    public List<BillRecordTask.Result.BillRecordItem> getData() {
        return mData;
    }
}
