/*
 * Forwards a dialog cancel to the static NewSignHomeFragment$1$1.handleCancel, passing the owner
 * captured in create along with the cancelled dialog; the private constructor leaves create as the
 * only way to build one.
 */
package com.xiaomi.bbs.activity.sign;

import android.content.DialogInterface;

final class DismissCancelListener implements DialogInterface.OnCancelListener {
    private final NewSignHomeFragment$1$1 owner;

    private DismissCancelListener(NewSignHomeFragment$1$1 owner) {
        this.owner = owner;
    }

    public static DialogInterface.OnCancelListener create(NewSignHomeFragment$1$1 owner) {
        return new DismissCancelListener(owner);
    }

    @Override
    public void onCancel(DialogInterface di) {
        NewSignHomeFragment$1$1.handleCancel(owner, di);
    }
}
