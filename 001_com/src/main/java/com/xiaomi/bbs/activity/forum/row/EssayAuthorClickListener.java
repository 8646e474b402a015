package com.xiaomi.bbs.activity.forum.row;

import android.view.View;

import com.xiaomi.bbs.activity.forum.model.EssayDetail;

/**
 * Forwards a tap on the author view to the row, together with the author it was created for.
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
        EssayAuthorRow.access$6700(row, author, v);
    }
}
