/*
 * Adapts gift card items into grid cells. The item is passed to the cell when the cell is
 * inflated, and again, together with its position, on every later bind.
 */
package com.xiaomi.payment.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.payment.R;
import com.xiaomi.payment.data.ArrayAdapter;
import com.xiaomi.payment.task.GiftcardTask;
import com.xiaomi.payment.ui.item.GiftcardGridItem;

public class GiftcardAdatper extends ArrayAdapter<GiftcardTask.Result.GiftcardItem> {
    private LayoutInflater mInflater;

    public GiftcardAdatper(Context context) {
        super(context);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, int position, GiftcardTask.Result.GiftcardItem data, ViewGroup parent) {
        // newView binds the given data without a null check; only bindView rejects a null item.
        GiftcardGridItem giftcardli = (GiftcardGridItem) mInflater.inflate(R.layout.mibi_giftcard_item, parent, false);
        giftcardli.bind(data);
        return giftcardli;
    }

    @Override
    public void bindView(View view, int position, GiftcardTask.Result.GiftcardItem data) {
        // A null gift card at a bound position fails at once, with the position in the message.
        if (data == null) {
            throw new IllegalStateException("GiftcardItem data is null at this position " + position);
        }
        ((GiftcardGridItem) view).rebind(position,data);
    }
}
