/*
 * Shows the thread ID as a right-aligned gray caption that only admins see. initLayout writes the
 * text from wrap.detailInfo's thread ID through a formatted string resource. bind checks
 * LoginManager and then either gives the row full width, wrap-content height and padding, or
 * collapses it to zero height with no padding and hides it.
 */
package com.xiaomi.bbs.activity.forum;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.TextView;

import com.xiaomi.bbs.R;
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
        initView(context);
    }

    private void initView(Context context) {
        setTextColor(getResources().getColor(R.color.all9));
        setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
    }

    @Override
    public void initLayout(int type, ForumRowFactory.ForumRowWrap wrap) {
        BbsThreadDetailInfo detailInfo = wrap.detailInfo;
        // The text is set in initLayout, not bind, so it reflects the wrap passed at layout time.
        setText(getResources().getString(R.string.forumThreadId, detailInfo.getThreadId()));
    }

    @Override
    public void bind(ForumRowFactory.ForumRowWrap wrap) {
        LoginManager loginManager = LoginManager.getInstance();
        // Admin status needs all three conditions: logged in, user info loaded, and isadmin true.
        // Missing user info counts as not admin.
        boolean isAdmin = loginManager.hasLogin() && loginManager.mBbsUserInfo != null && loginManager.mBbsUserInfo.isadmin;
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        if (!isAdmin) {
            // Zero height plus zero padding makes the row take no space, whereas INVISIBLE alone
            // would still reserve it.
            lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0);
            setPadding(0,0,0,0);
        }else{
            int padding30px = getResources().getDimensionPixelSize(R.dimen.padding20);
            int padding20px = getResources().getDimensionPixelSize(R.dimen.padding20px);
            setPadding(padding30px, padding20px, padding30px, padding20px);
        }
        setLayoutParams(lp);
        // Visibility is worked out again on each bind, so a login change shows up when the row is
        // next bound.
        setVisibility(isAdmin ? VISIBLE : INVISIBLE);
    }
}
