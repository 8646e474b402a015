/*
 * Binds a text-only post: the subject through the shared initSubject helper, an optional summary
 * that is hidden when empty, and the common author and counters bar. Views are resolved in
 * onFinishInflate, which must run before bind.
 */
package com.xiaomi.bbs.activity.main.tabfragment.home.item;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.main.tabfragment.home.HomeBean;
import com.xiaomi.bbs.activity.main.tabfragment.home.HomeItemCommonBottomView;

public class HomeNormalWithTitleItemView extends BaseHomeItem {
    private TextView subject;
    private TextView summary;
    private HomeItemCommonBottomView bottomView;

    public HomeNormalWithTitleItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        subject = (TextView) findViewById(R.id.tvSubject);
        summary = (TextView) findViewById(R.id.tvSummary);
        bottomView = (HomeItemCommonBottomView) findViewById(R.id.rlCommonBottom);
    }

    @Override
    public void bind(HomeBean.DataBodyItemBean info) {
        initSubject(subject, info);
        // GONE rather than INVISIBLE, so an empty or null summary takes no room.
        if (TextUtils.isEmpty(info.summary)) {
            summary.setVisibility(GONE);
        } else {
            summary.setVisibility(VISIBLE);
            summary.setText(info.summary);
        }
        // The final argument 2 is passed unchanged to the shared bar, in the same way as in the
        // other home items.
        bottomView.updateDate(info.author, info.views, info.likes, info.replies, 2);
    }
}
