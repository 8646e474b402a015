package com.xiaomi.bbs.activity.forum.row;

import android.view.View;

import com.xiaomi.bbs.activity.UIHelper;
import com.xiaomi.bbs.activity.forum.model.EssayDetail;

/**
 * Opens the profile of the author it was created for, as a tap on the row's avatar does.
 */
final class EssayAuthorClickListener implements View.OnClickListener {
    private final EssayAuthorRow row;
    private final EssayDetail.AuthorBean author;

    private EssayAuthorClickListener(EssayAuthorRow row, EssayDetail.AuthorBean author) {
        this.row = row;
        this.author = author;
    }

    public static View.OnClickListener create(EssayAuthorRow row, EssayDetail.AuthorBean author) {
        return new EssayAuthorClickListener(row, author);
    }

    @Override public void onClick(View v) {
        UIHelper.gotoUserInfoActivity(row.getContext(), author.getMiid(), author.getUsername());
    }
}
