package com.xiaomi.bbs.activity.forum.row;

import android.view.View;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.AccountActivity;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.util.Utils;

final class ForumVoteSubmitClickListener implements View.OnClickListener {
    private final ForumVoteRow row;

    private ForumVoteSubmitClickListener(ForumVoteRow row) {
        this.row = row;
    }

    public static View.OnClickListener create(ForumVoteRow row) {
        return new ForumVoteSubmitClickListener(row);
    }

    /**
     * Checks the network before login. The view's context must be an AccountActivity, or the cast
     * throws.
     */
    @Override public void onClick(View view) {
        if (Utils.Network.isNetWorkConnected(row.context)) {
            if (((AccountActivity) view.getContext()).checkLogin()) {
                row.submitVote();
            }
        } else {
            ToastUtil.show(R.string.network_error);
        }
    }

}
