/*
 * Fills one list row for a voting post from BbsPostInfo: avatar, a subject shown either with a
 * separate tag or through the smiley parser, a title color, an author line with VIP levels, a
 * date, read and reply counts, and the vote amount. onFinishInflate looks up the child views once,
 * and bind writes each item into them. init must provide the date format before bind meets a post
 * older than one day.
 */
package com.xiaomi.bbs.ui;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.model.BbsPostInfo;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.util.TimeUtil;
import com.xiaomi.bbs.widget.richtext.RichTextUtil;
import com.xiaomi.bbs.widget.smiley.SmileyParser;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NewsReaderVoting extends BaseListItem<BbsPostInfo> {

    private SimpleDraweeView avatar;
    private TextView subjectTv;
    private TextView posterTv;
    private TextView postDateTv;
    private TextView readNumTv;
    private TextView postNumTv;
    private TextView tagTv;
    private SimpleDateFormat dateFormat;
    private Context context;
    private TextView votingNumberTv;

    public NewsReaderVoting(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        avatar = (SimpleDraweeView) findViewById(R.id.sender_avatar_iv);
        subjectTv = (TextView) findViewById(R.id.subject_tv);
        posterTv = (TextView) findViewById(R.id.poster_tv);
        postDateTv = (TextView) findViewById(R.id.postdate_tv);
        tagTv = (TextView) findViewById(R.id.tag_tv);
        readNumTv = (TextView) findViewById(R.id.read_num_tv);
        postNumTv = (TextView) findViewById(R.id.post_num_tv);
        votingNumberTv = (TextView)findViewById(R.id.voting_number);
    }

    @Override
    public void bind(BbsPostInfo item) {
        if (!TextUtils.isEmpty(item.getAuthorAvatarUrl())) {
            avatar.setImageURI(Uri.parse(item.getAuthorAvatarUrl()));
        }
        if (!TextUtils.isEmpty(item.getSubject())) {
            // Type 4 posts get a tag built by RichTextUtil with an empty string argument plus the
            // plain subject; all other types run the trimmed subject through SmileyParser and
            // leave tagTv untouched.
            if (item.getType() == 4) {
                tagTv.setText(RichTextUtil.getNewsListItemTitle(context, "", item));
                subjectTv.setText(item.getSubject());
            } else {
                SmileyParser.setText(subjectTv, item.getSubject().trim());
            }
        }
        // The color is applied even when the subject is empty; a value without a leading "#" gets
        // the default grey, and one that fails to parse is only logged.
        String bgColor = item.getColor();
        if (!TextUtils.isEmpty(bgColor) && bgColor.startsWith("#")) {
            try {
                subjectTv.setTextColor(Color.parseColor(bgColor));
            } catch (Exception e) {
                LogUtil.d(NewsReaderVoting.class.getSimpleName(), "error bg_color!");
            }
        } else {
            subjectTv.setTextColor(Color.parseColor("#FF444444"));
        }
        // The author line combines the name with both VIP level fields.
        posterTv.setText(RichTextUtil.getNewsListItemAuthor(context,
                item.getAuthor(), item.getVipLevel(), item.getUvipLevel()));
        // A non-zero last-post time replaces the creation time, and both are read as milliseconds.
        long datelineLong = item.getDateline();
        if (item.getLastpost() != 0) {
            datelineLong = item.getLastpost();
        }
        // 86,400,000 ms is 24 hours, so a post from 23 hours ago gets a relative string and one
        // from 25 hours ago gets the fixed format.
        Date date = new Date(datelineLong);
        // less than one day ago: show relative time
        if (System.currentTimeMillis() - datelineLong < 86400000L) {
            setRelativeTime(datelineLong, postDateTv);
        } else {
            postDateTv.setText(dateFormat.format(date));
        }
        readNumTv.setText(item.getViews());
        postNumTv.setText(item.getReplies());
        // The vote amount is turned into text with String.valueOf.
        votingNumberTv.setText(String.valueOf(item.getAmount()));
    }

    @Override
    public void init(SimpleDateFormat format) {
        this.dateFormat = format;
    }

    private void setRelativeTime(long time, TextView tv) {
        // Unlike the image-flow rows, this passes the elapsed seconds: a post 90,000 ms old gives
        // 90.
        tv.setText(TimeUtil.computeFromNowStr((System.currentTimeMillis() - time) / 1000));
    }
}
