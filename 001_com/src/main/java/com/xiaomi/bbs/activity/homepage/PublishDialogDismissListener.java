/*
 * Click listener that dismisses the stored publish dialog fragment, so the call goes through that
 * fragment's dismiss override. Instances come from create, as the constructor is private.
 */
package com.xiaomi.bbs.activity.homepage;

import android.view.View;

final class PublishDialogDismissListener implements View.OnClickListener {
    private final PublishDialogFragment fragment;

    private PublishDialogDismissListener(PublishDialogFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(PublishDialogFragment fragment) {
        return new PublishDialogDismissListener(fragment);
    }

    @Override
    public void onClick(View view) {
        fragment.dismiss();
    }
}
