/*
 * Click handler for type-6 rows whose address status is not 1 but whose status has bit 2 set; it
 * opens the delivery address page for its fixed row.
 */
package com.xiaomi.bbs.activity.member.adapter;

import android.view.View;

import com.xiaomi.bbs.activity.member.model.WelfareResult;

final class ViewAddressClickListener implements View.OnClickListener {
    private final WelfareAdapter adapter;
    private final WelfareResult result;

    private ViewAddressClickListener(WelfareAdapter adapter, WelfareResult result) {
        this.adapter = adapter;
        this.result = result;
    }

    public static View.OnClickListener create(WelfareAdapter adapter, WelfareResult result) {
        return new ViewAddressClickListener(adapter, result);
    }

    @Override
    public void onClick(View v) {
        // This is the same call the edit listener makes; only the row state that chose this
        // listener differs.
        adapter.openDeliveryAddress(v, result);
    }
}
