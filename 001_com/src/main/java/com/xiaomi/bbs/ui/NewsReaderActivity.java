/*
 * Despite its name, this is a list row rather than an activity. It binds a BbsPostInfo showing
 * avatar, subject, subject color, author line, post time, and read and reply counts. When extra
 * info is present, it also fills an event block with cover, status badge, time, place and head
 * count. init must set the SimpleDateFormat before binding posts older than a day, and views are
 * resolved once in onFinishInflate.
 */
package com.xiaomi.bbs.ui;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.model.BbsPostInfo;
import com.xiaomi.bbs.util.ImageUtil;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.util.TimeUtil;
import com.xiaomi.bbs.widget.richtext.RichTextUtil;
import com.xiaomi.bbs.widget.smiley.SmileyParser;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NewsReaderActivity extends BaseListItem<BbsPostInfo> {

    /**
     * Event status codes that bind maps to the three status cover drawables.
     */
    private static final int ACTIVITY_STATUS_1 = 1;

    private static final int ACTIVITY_STATUS_2 = 2;

    private static final int ACTIVITY_STATUS_3 = 3;

    private Context context;

    private TextView subjectText;

    private TextView posterText;

    private TextView postDateText;

    private TextView readNumText;

    private TextView postNumText;

    private TextView tagText;

    private SimpleDraweeView activityCoverView;

    private ImageView activityStatusIcon;

    private TextView activityTimeText;

    private TextView activityAddressText;

    private TextView activityUsersText;

    private SimpleDraweeView avatarView;

    private SimpleDateFormat dateFormat;

    public NewsReaderActivity(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        avatarView = (SimpleDraweeView) findViewById(R.id.sender_avatar_iv);
        subjectText = (TextView) findViewById(R.id.subject);
        posterText = (TextView) findViewById(R.id.poster_tv);
        postDateText = (TextView) findViewById(R.id.postdate_tv);
        tagText = (TextView) findViewById(R.id.tag_tv);
        readNumText = (TextView) findViewById(R.id.read_num_tv);
        postNumText = (TextView) findViewById(R.id.post_num_tv);

        activityCoverView = (SimpleDraweeView) findViewById(R.id.activity_cover);
        activityStatusIcon = (ImageView) findViewById(R.id.status_icon);
        activityTimeText = (TextView) findViewById(R.id.activity_time);
        activityAddressText = (TextView) findViewById(R.id.activity_address);
        activityUsersText = (TextView) findViewById(R.id.activity_users);
    }

    @Override
    public void bind(final BbsPostInfo threadInfo) {

        if (!TextUtils.isEmpty(threadInfo.getAuthorAvatarUrl())) {
            avatarView.setImageURI(Uri.parse(threadInfo.getAuthorAvatarUrl()));
        }

        if (!TextUtils.isEmpty(threadInfo.getSubject())) {
            // Type 3 posts put a rich title built by RichTextUtil into tagText and show the
            // subject as plain text; other types go through SmileyParser with the subject trimmed.
            if (threadInfo.getType() == 3) {
                tagText.setText(RichTextUtil.getNewsListItemTitle(context, "", threadInfo));
                subjectText.setText(threadInfo.getSubject());
            } else {
                SmileyParser.setText(subjectText, threadInfo.getSubject().trim());
            }
        }

        // The color check runs even when the subject is empty. A malformed "#" value is logged and
        // leaves the previous color, and anything not starting with "#" gets the default.
        String c_color = threadInfo.getColor();
        if (!TextUtils.isEmpty(c_color) && c_color.startsWith("#")) {
            try {
                subjectText.setTextColor(Color.parseColor(c_color));
            } catch (Exception e) {
                LogUtil.d(NewsReaderActivity.class.getSimpleName(), "error bg_color!");
            }
        } else {
            subjectText.setTextColor(Color.parseColor("#FF444444"));
        }

        posterText.setText(RichTextUtil.getNewsListItemAuthor(context, threadInfo.getAuthor(),
                threadInfo.getVipLevel(), threadInfo.getUvipLevel()));

        long time = threadInfo.getDateline();
        // A nonzero last-post time replaces the dateline, and the value is taken as milliseconds.
        if (threadInfo.getLastpost() != 0L) {
            time = threadInfo.getLastpost();
        }
        Date date = new Date(time);
        long currentTime = System.currentTimeMillis();
        // The relative window here is 24 hours (86,400,000 ms), shorter than the seven days used
        // by the other feed rows in this package.
        if (currentTime - time < 24 * 60 * 60 * 1000L) {
            showRelativeTime(time, postDateText);
        } else {
            postDateText.setText(dateFormat.format(date));
        }
        readNumText.setText(threadInfo.getViews());
        postNumText.setText(threadInfo.getReplies());

        BbsPostInfo.ActivityExtraInfo info = threadInfo.getActivityExtraInfo();
        // Without extra info, the event views are left as the previous bind set them.
        if (info != null) {
            // The cover is requested through ImageUtil.xmTFSCompressWithCut at 200 by 200.
            activityCoverView.setImageURI(Uri.parse(ImageUtil.xmTFSCompressWithCut(info.cover, 200, 200)));
            // Statuses other than 1, 2 and 3 leave the status icon unchanged.
            switch (info.status) {
                case ACTIVITY_STATUS_1:
                    activityStatusIcon.setImageResource(R.drawable.activity_status_cover1);
                    break;
                case ACTIVITY_STATUS_2:
                    activityStatusIcon.setImageResource(R.drawable.activity_status_cover2);
                    break;
                case ACTIVITY_STATUS_3:
                    activityStatusIcon.setImageResource(R.drawable.activity_status_cover3);
                    break;
            }
            // Each field is formatted after a fixed label prefix, and String.format prints a null
            // field as "null".
            activityTimeText.setText(String.format("时间：%s", info.time));
            activityAddressText.setText(String.format("地点：%s", info.address));
            activityUsersText.setText(String.format("人数：%s", info.users));
        }
    }

    @Override
    public void init(SimpleDateFormat dateFormat) {
        this.dateFormat = dateFormat;
    }

    /**
     * Passes the elapsed time in seconds to TimeUtil.computeFromNowStr; a post 90,000 ms old gives
     * 90,000 / 1000 = 90.
     */
    private void showRelativeTime(long time, TextView tv) {
        tv.setText(TimeUtil.computeFromNowStr((System.currentTimeMillis() - time) / 1000));
    }
}
