/*
 * Binds a post with a thumbnail on the right and chooses line limits so the subject and summary
 * share three lines. A subject estimated to need two lines gets two and the summary one; otherwise
 * the subject gets one and the summary two. The estimate uses the subject's paint and its last
 * measured width, so it depends on an earlier measure pass.
 */
package com.xiaomi.bbs.activity.main.tabfragment.home.item;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.main.tabfragment.home.HomeBean;
import com.xiaomi.bbs.activity.main.tabfragment.home.HomeItemCommonBottomView;
import com.xiaomi.bbs.util.StringUtils;

public class HomeRightSingleImageItemView extends BaseHomeItem {
    private TextView subject;
    private TextView summary;
    private SimpleDraweeView cover;
    private HomeItemCommonBottomView bottomView;

    public HomeRightSingleImageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        subject = (TextView) findViewById(R.id.tvSubject);
        bottomView = (HomeItemCommonBottomView) findViewById(R.id.rlCommonBottom);
        summary = (TextView) findViewById(R.id.tvSummary);
        cover = (SimpleDraweeView) findViewById(R.id.ivRightPhoto);
    }

    @Override public void bind(final HomeBean.DataBodyItemBean info) {
        String subjectTxt = info.subject;
        if (!TextUtils.isEmpty(subjectTxt)) {
            float width = subject.getPaint().
                    measureText(subjectTxt, 0, subjectTxt.length());
            int measuredWidth = subject.getMeasuredWidth();
            // Text width divided by view width, rounded up: 900 px of text in a 500 px view gives
            // ceil(1.8) = 2. If the view has not been measured, the width is 0, the float division
            // gives Infinity, and the cast yields Integer.MAX_VALUE, which selects the two-line
            // case.
            int lines = (int) (Math.ceil((width / measuredWidth)));
            if (lines >= 2) {
                subject.setMaxLines(2);
                summary.setMaxLines(1);
            } else {
                subject.setMaxLines(1);
                summary.setMaxLines(2);
            }
        }
        initSubject(subject, info);
        bottomView.updateDate(info.author, info.views, info.likes, info.replies, 2);
        // An empty summary is hidden with GONE, but the max-lines choice above was made without
        // checking it.
        if (TextUtils.isEmpty(info.summary)) {
            summary.setVisibility(GONE);
        } else {
            summary.setVisibility(VISIBLE);
            summary.setText(info.summary);
        }
        // cover_path takes priority over the first image; when neither is present, setImageURI is
        // not called.
        if (StringUtils.notEmpty(info.cover_path)) {
            cover.setImageURI(Uri.parse(info.cover_path));
        } else if (info.images != null && info.images.isEmpty() == false) {
            cover.setImageURI(Uri.parse(info.images.get(0)));
        }
    }
}
