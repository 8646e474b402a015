/*
 * Click handler for type-2 rows that opens the item detail page for the row's prize id through the
 * adapter.
 */
package com.xiaomi.bbs.activity.member.adapter;

import android.view.View;

import com.xiaomi.bbs.activity.member.model.WelfareResult;

final class ViewDetailClickListener implements View.OnClickListener {
    private final WelfareAdapter adapter;
    private final WelfareResult result;

    private ViewDetailClickListener(WelfareAdapter adapter, WelfareResult result) {
        this.adapter = adapter;
        this.result = result;
    }

    public static View.OnClickListener create(WelfareAdapter adapter, WelfareResult result) {
        return new ViewDetailClickListener(adapter, result);
    }

    @Override
    public void onClick(View v) {
        // The prize is read on click and becomes the last path segment of the detail URL.
        adapter.openPropsDetail(result.getPrize());
    }
}
