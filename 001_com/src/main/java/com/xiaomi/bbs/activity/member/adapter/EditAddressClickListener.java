/*
 * Click handler that bindView attaches to type-6 rows whose address status is 1; it opens the
 * delivery address page for its fixed row through the adapter.
 */
package com.xiaomi.bbs.activity.member.adapter;

import android.view.View;

import com.xiaomi.bbs.activity.member.model.WelfareResult;

final class EditAddressClickListener implements View.OnClickListener {
    private final WelfareAdapter adapter;
    private final WelfareResult result;

    private EditAddressClickListener(WelfareAdapter adapter, WelfareResult result) {
        this.adapter = adapter;
        this.result = result;
    }

    public static View.OnClickListener create(WelfareAdapter adapter, WelfareResult result) {
        return new EditAddressClickListener(adapter, result);
    }

    @Override
    public void onClick(View v) {
        // The clicked view is passed on because the adapter dispatches the fragment from it.
        adapter.openDeliveryAddress(v, result);
    }
}
