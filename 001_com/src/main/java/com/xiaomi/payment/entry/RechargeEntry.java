/*
 * Opens the recharge screen. It chooses a host activity by device type, puts the fragment class
 * name and its arguments in as extras, and passes the Intent to the caller's ContextEnterInterface
 * to start. EntryManager reaches it by the id from getId.
 */
package com.xiaomi.payment.entry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.xiaomi.payment.data.PaymentUtils;
import com.xiaomi.payment.ui.PadDialogActivity;
import com.xiaomi.payment.ui.RechargeDialogActivity;
import com.xiaomi.payment.ui.fragment.RechargeGridFragment;

public class RechargeEntry implements IEntry {

    @Override
    public String getId() {
        return "mibi.recharge";
    }

    @Override
    public void enterForResult(ContextEnterInterface enterInterface, Bundle arguments, int requestCode) {
        Intent intent = new Intent();
        // On a pad the fragment is hosted by PadDialogActivity. On other devices
        // RechargeDialogActivity hosts it, not the CommonActivity the other entries use.
        if (PaymentUtils.isPad()) {
            intent.setClass(enterInterface.getContext(), PadDialogActivity.class);
        } else {
            intent.setClass(enterInterface.getContext(), RechargeDialogActivity.class);            
        }
        // Null becomes an empty bundle, so the arguments extra is always present.
        arguments = arguments == null ? new Bundle() : arguments;
        intent.putExtra("payment_fragment", RechargeGridFragment.class.getName());
        intent.putExtra("payment_fragment_arguments", arguments);
        enterInterface.enterForResult(intent, requestCode);
    } 

    @Override
    public boolean available(Context context) {
        return true;
    }

}
