/*
 * Click handler that copies one welfare row's goods code through its adapter; adapter and row are
 * fixed when the listener is created.
 */
package com.xiaomi.bbs.activity.member.adapter;

import android.view.View;

import com.xiaomi.bbs.activity.member.model.WelfareResult;

final class CopyCodeClickListener implements View.OnClickListener {
    private final WelfareAdapter adapter;
    private final WelfareResult result;

    private CopyCodeClickListener(WelfareAdapter adapter, WelfareResult result) {
        this.adapter = adapter;
        this.result = result;
    }

    public static View.OnClickListener create(WelfareAdapter adapter, WelfareResult result) {
        return new CopyCodeClickListener(adapter, result);
    }

    @Override
    public void onClick(View v) {
        // The code is read from the row at click time.
        adapter.copyGoodsCode(result.getGoodsCode());
    }
}
