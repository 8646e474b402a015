/*
 * Binds a CmsMainEntity to a post item with avatar, tag line, colored title, optional summary,
 * author, date and view and reply counts. init must supply the SimpleDateFormat before bind,
 * because posts older than a day are formatted with it. Newer posts show elapsed time from
 * TimeUtil. The hot icon is hidden on every bind.
 */
package com.xiaomi.bbs.ui;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.model.CmsMainEntity;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.util.TimeUtil;
import com.xiaomi.bbs.util.Utils;
import com.xiaomi.bbs.widget.richtext.RichTextUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CmsNormalWithTitle extends BaseListItem<CmsMainEntity> {

    private SimpleDraweeView avatarView;
    private TextView titleView;
    private TextView authorView;
    private TextView dateView;
    private TextView commentView;
    private TextView tagView;
    private ImageView hotIcon;
    private TextView summaryView;
    /**
     * Set only through init; bind reads it for dates older than 24 hours.
     */
    private SimpleDateFormat dateFormat;
    private Context context;

    public CmsNormalWithTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        avatarView = (SimpleDraweeView) findViewById(R.id.sender_avatar_iv);
        titleView = (TextView) findViewById(R.id.title_view);
        authorView = (TextView) findViewById(R.id.poster_tv);
        dateView = (TextView) findViewById(R.id.postdate_tv);
        commentView = (TextView) findViewById(R.id.cms_comment_tv);
        tagView = (TextView) findViewById(R.id.tag_tv);
        hotIcon = (ImageView) findViewById(R.id.cms_hot_icon);
        summaryView = (TextView) this.findViewById(R.id.summary_view);
    }

    @Override
    public void bind(CmsMainEntity cmsMainEntity) {
        // An empty avatar URL keeps whatever image the view already holds.
        if (!TextUtils.isEmpty(cmsMainEntity.getAvatar())) {
            avatarView.setImageURI(Uri.parse(cmsMainEntity.getAvatar()));
        }
        if (!TextUtils.isEmpty(cmsMainEntity.getSubject())) {
            // The tag line is built from the top, digest and stamp fields with an empty title
            // string, and only when the subject is present.
            tagView.setText(RichTextUtil.getNewsListItemTitle(context, "", cmsMainEntity.getTop(), cmsMainEntity.getDigest(), cmsMainEntity.getStamp_id()));

            titleView.setText(cmsMainEntity.getSubject());
            String bg_Color = cmsMainEntity.getColor();
            if (TextUtils.isEmpty(bg_Color) || !bg_Color.startsWith("#")) {
                titleView.setTextColor(Color.parseColor("#FF444444"));
            } else {
                try {
                    titleView.setTextColor(Color.parseColor(bg_Color));
                } catch (Exception e) {
                    // A rejected color string is logged under CmsAd's class name, and the title
                    // keeps its current color.
                    LogUtil.d(CmsAd.class.getSimpleName(), "error bg_color!");
                }
            }
        }
        if (!TextUtils.isEmpty(cmsMainEntity.getSummary())) {
            summaryView.setVisibility(View.VISIBLE);
            // Leading and trailing whitespace is trimmed before display.
            summaryView.setText("" + cmsMainEntity.getSummary().trim());
        } else {
            summaryView.setVisibility(View.GONE);
        }
        authorView.setText(RichTextUtil.getNewsListItemAuthor(context, cmsMainEntity.getAuthor(), cmsMainEntity.getUviptype(), cmsMainEntity.getUviplevel()));
        long dateLine = cmsMainEntity.getDateline();
        // A nonzero last-post time takes precedence over the creation time. Both are treated as
        // epoch milliseconds.
        if (cmsMainEntity.getLastpost() != 0)
            dateLine = cmsMainEntity.getLastpost();
        Date date = new Date(dateLine);

        // 24 * 60 * 60 * 1000 is 86,400,000 ms, which is one day.
        if (System.currentTimeMillis() - dateLine < 24 * 60 * 60 * 1000) {
            showRelativeTime(dateLine, dateView);
        } else {
            dateView.setText(dateFormat.format(date));
        }
        // Views and replies are combined into one string by the shared formatter.
        commentView.setText(Utils.Text.cmsCommentFormatter(cmsMainEntity.getViews(), cmsMainEntity.getReplies()));
        hotIcon.setVisibility(View.INVISIBLE);
    }

    @Override
    public void init(SimpleDateFormat simpleDateFormat) {
        dateFormat = simpleDateFormat;
    }

    /**
     * Passes elapsed whole seconds to TimeUtil. For example, a post made 90 minutes ago gives
     * 5,400,000 / 1000 = 5400.
     */
    private void showRelativeTime(long createTime, TextView timeStampView) {
        long now = System.currentTimeMillis();
        long diffSecond = (now - createTime) / 1000;
        timeStampView.setText(TimeUtil.computeFromNowStr(diffSecond));
    }
}
