/*
 * Shows the thread id as a small right-aligned grey caption, visible only to logged-in
 * administrators. initLayout writes the text from the row's thread detail info through a formatted
 * string resource. bind checks the login state on every call, then either gives the view full
 * width, content height and padding, or collapses it to zero height with no padding and marks it
 * invisible.
 */
package com.xiaomi.bbs.activity.forum.row;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.forum.ForumRowFactory;
import com.xiaomi.bbs.activity.forum.ForumViewItem;
import com.xiaomi.bbs.activity.forum.model.BbsThreadDetailInfo;
import com.xiaomi.bbs.xmsf.account.LoginManager;

public class ForumThreadInfoRow extends TextView implements ForumViewItem {
    public ForumThreadInfoRow(Context context) {
        this(context, null);
    }

    public ForumThreadInfoRow(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForumThreadInfoRow(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        setTextColor(getResources().getColor(R.color.all9));
        setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
    }

    @Override
    public void initLayout(int position, ForumRowFactory.ForumRowWrap data) {
        // Both data and its detailInfo must be non-null here.
        BbsThreadDetailInfo threadDetailInfo = data.detailInfo;
        setText(getResources().getString(R.string.forumThreadId, threadDetailInfo.getThreadId()));
    }

    @Override
    public void bind(ForumRowFactory.ForumRowWrap wrap) {
        LoginManager loginManager = LoginManager.getInstance();
        // Defaults to non-admin, so a logged-out user or missing user info hides the row.
        boolean isAdmin = false;
        if (loginManager.hasLogin() && loginManager.mBbsUserInfo != null) {
            isAdmin = loginManager.mBbsUserInfo.isadmin;
        }
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        if (!isAdmin) {
            // Zero height with zero padding makes the row take no space in the list; INVISIBLE
            // alone would still reserve its height.
            layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0);
            setPadding(0, 0, 0, 0);
        } else {
            int padding = getResources().getDimensionPixelSize(R.dimen.padding20);
            int paddingTop = getResources().getDimensionPixelSize(R.dimen.padding20px);
            setPadding(padding, paddingTop, padding, paddingTop);
        }
        // New layout params are set on each bind, so a change in login state takes effect the next
        // time the row is bound.
        setLayoutParams(layoutParams);
        setVisibility(isAdmin ? VISIBLE : INVISIBLE);
    }
}
