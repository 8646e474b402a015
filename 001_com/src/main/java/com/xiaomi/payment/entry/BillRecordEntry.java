/*
 * Opens the bill-record screen. It picks a host activity by device type, puts the fragment class
 * name and an arguments bundle into an Intent, and hands the Intent to the caller's
 * ContextEnterInterface to start. EntryManager registers it through HOMEPAGE_ENTRY under the id
 * from getId.
 */
package com.xiaomi.payment.entry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.xiaomi.payment.data.PaymentUtils;
import com.xiaomi.payment.ui.CommonActivity;
import com.xiaomi.payment.ui.PadDialogActivity;
import com.xiaomi.payment.ui.fragment.BillRecordFragment;

public class BillRecordEntry implements IEntry {
    @Override
    public String getId() {
        return "mibi.billRecord";
    }

    @Override
    public void enterForResult(ContextEnterInterface enterInterface, Bundle arguments, int requestCode) {
        Intent intent = new Intent();
        // On a pad the fragment is hosted by PadDialogActivity; on other devices CommonActivity
        // hosts it.
        if (PaymentUtils.isPad()) {
            intent.setClass(enterInterface.getContext(), PadDialogActivity.class);
        } else {
            intent.setClass(enterInterface.getContext(), CommonActivity.class);
            
        }
        // A null arguments bundle is replaced by an empty one, so the arguments extra is always
        // set.
        intent.putExtra("payment_fragment_arguments", arguments == null ? new Bundle() : arguments);
        intent.putExtra("payment_fragment", BillRecordFragment.class.getName());
        enterInterface.enterForResult(intent, requestCode);
    }

    @Override
    public boolean available(Context context) {
        return true;
    } 
}
