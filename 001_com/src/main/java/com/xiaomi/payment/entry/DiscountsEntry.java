/*
 * Opens the discounts screen the same way as the other homepage entries. It chooses a host
 * activity by device type, puts the fragment class name and its arguments in as extras, and leaves
 * the launch to the ContextEnterInterface. EntryManager reaches it by the id from getId.
 */
package com.xiaomi.payment.entry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.xiaomi.payment.data.PaymentUtils;
import com.xiaomi.payment.ui.CommonActivity;
import com.xiaomi.payment.ui.PadDialogActivity;
import com.xiaomi.payment.ui.fragment.DiscountsFragment;

public class DiscountsEntry implements IEntry {

    @Override
    public String getId() {
        return "mibi.discounts";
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
        // Replacing null with an empty bundle means the arguments extra is never missing.
        arguments = arguments == null ? new Bundle() : arguments;
        intent.putExtra("payment_fragment", DiscountsFragment.class.getName());
        intent.putExtra("payment_fragment_arguments", arguments); 
        enterInterface.enterForResult(intent, requestCode);
    }  

    @Override
    public boolean available(Context context) {
        return true;
    }

}
