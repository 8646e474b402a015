/*
 * Binds a ForumData item into a feed row. It follows the BbsPostInfo row, but times are epoch
 * seconds, the group label is hidden when empty, there is no like count, and a favorite time is
 * shown for items that have images. The subject gets a digest badge and an optional color. The
 * date is relative within seven days and otherwise uses the SimpleDateFormat passed to init, so
 * init must be called first. Views are resolved once in onFinishInflate.
 */
package com.xiaomi.bbs.ui;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.forum.widget.CenterImageSpan;
import com.xiaomi.bbs.model.ForumData;
import com.xiaomi.bbs.util.DensityUtil;
import com.xiaomi.bbs.util.ImageUtil;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.util.TimeUtil;
import com.xiaomi.bbs.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class NewsGlobalSingleImage2 extends BaseListItem<ForumData> {

    private Context context;

    private SimpleDraweeView avatarView;

    private TextView subjectText;

    private TextView authorText;

    private TextView groupText;

    private TextView dateText;

    private TextView statsText;

    private TextView summaryText;

    private ImageView vipLevelIcon;

    private SimpleDraweeView imageView;

    private Uri imageUri;

    private SimpleDateFormat dateFormat;

    /**
     * Shows when the item was favorited; it is only updated while binding an item that has images.
     */
    private TextView favTimeText;

    public NewsGlobalSingleImage2(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        avatarView = (SimpleDraweeView) findViewById(R.id.avatar);
        subjectText = (TextView) findViewById(R.id.subject);
        authorText = (TextView) findViewById(R.id.author);
        groupText = (TextView) findViewById(R.id.author_group);
        dateText = (TextView) findViewById(R.id.date);
        imageView = (SimpleDraweeView) findViewById(R.id.image_view);
        statsText = (TextView) findViewById(R.id.post_stats);
        summaryText = (TextView) findViewById(R.id.summary);
        vipLevelIcon = (ImageView) findViewById(R.id.avatar_vip_level);
        favTimeText = (TextView)findViewById(R.id.fav_time);
    }

    @Override
    public void bind(final ForumData item) {

        if (!TextUtils.isEmpty(item.getAvatar())) {
            avatarView.setImageURI(Uri.parse(item.getAvatar()));
        }

        if (!TextUtils.isEmpty(item.getSubject())) {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            // The label and a space are prepended, and the span over indices 0 to 2 replaces the
            // label with the digest drawable while keeping the space as a gap.
            if (isDigest(item)) {
                ssb.append("精华 ").append(item.getSubject());
                CenterImageSpan span = new CenterImageSpan(context, R.drawable.forum_digest_big, 4);
                ssb.setSpan(span, 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                ssb.append(item.getSubject());
            }
            subjectText.setText(ssb);
            String c_color = item.getColor();
            // Values not starting with "#" get the default color; a malformed "#" value is logged
            // and the color from an earlier bind is kept.
            if (!TextUtils.isEmpty(c_color) && c_color.startsWith("#")) {
                try {
                    subjectText.setTextColor(Color.parseColor(c_color));
                } catch (Exception e) {
                    LogUtil.d(NewsGlobalSingleImage2.class.getSimpleName(), "error bg_color!");
                }
            } else {
                subjectText.setTextColor(Color.parseColor("#FF444444"));
            }
        }

        authorText.setText(item.getAuthor());
        // The resource name is built from the level; for example, level 2 gives
        // avatar_vip_level_2.
        vipLevelIcon.setImageResource(Utils.Resources.getDrawableId(context, "avatar_vip_level_" + item.getUviplevel()));
        // GONE on an empty group removes the label's space, and rebinding a non-empty group makes
        // it visible again.
        if (TextUtils.isEmpty(item.getAuthorGroup())) {
            groupText.setVisibility(View.GONE);
        } else {
            groupText.setVisibility(View.VISIBLE);
            groupText.setText(item.getAuthorGroup());
        }

        // 摘要
        if (!TextUtils.isEmpty(item.getSummary())) {
            summaryText.setVisibility(View.VISIBLE);
            summaryText.setText(item.getSummary());
        } else {
            summaryText.setVisibility(View.GONE);
        }

        // 发表时间
        long time;

        Long lastPost = item.getLastpost();
        // getLastpost returns a Long that may be null; null or zero falls back to the dateline.
        // Both are seconds, so 1000 becomes 1,000,000 ms.
        if (lastPost == null || lastPost == 0L) {
            time = item.getDateLine() * 1000L;
        } else {
            time = lastPost * 1000L;
        }

        Date date = new Date(time);
        long currentTime = System.currentTimeMillis();
        // Within 604,800,000 ms (seven days) relative text is shown; older posts use the absolute
        // format.
        if (currentTime - time < 7 * 24 * 60 * 60 * 1000L) {
            showRelativeTime(time, dateText);
        } else {
            dateText.setText(dateFormat.format(date));
        }

        // 阅读，评论
        statsText.setText(String.format("%s阅读 · %s评论", item.getViews(), item.getReplies()));

        List<String> imageFlow = item.getImages();
        if (imageFlow != null && !imageFlow.isEmpty()) {
            // Only the first image is used, requested through ImageUtil.xmTFSCompressWithQa at
            // 333.33 dip in pixels with 75 as the last argument.
            if (imageFlow.size() >= 1) {
                imageView.setVisibility(View.VISIBLE);
                imageUri = Uri.parse(ImageUtil.xmTFSCompressWithQa(imageFlow.get(0),
                        DensityUtil.dip2px(333.33f),
                        75));
                imageView.setImageURI(imageUri);
            } else {
                imageView.setVisibility(View.GONE);
            }
            // This check is nested in the image branch, so for an item without images favTimeText
            // keeps its previous visibility and text.
            if (item.getFavTime() != null && item.getFavTime() != 0L) {
                favTimeText.setVisibility(View.VISIBLE);
                // The current year is read before setTime overwrites the calendar with the
                // favorite time; a different year picks formatTimeBasic and the same year picks
                // formatTimeBasic2.
                Calendar calendar=Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                calendar.setTime(new Date(item.getFavTime() * 1000L));
                if (year != calendar.get(Calendar.YEAR)) {
                    favTimeText.setText(TimeUtil.formatTimeBasic(item.getFavTime()*1000L));
                } else {
                    favTimeText.setText(TimeUtil.formatTimeBasic2(item.getFavTime() * 1000L));
                }
            } else {
                favTimeText.setVisibility(View.GONE);
            }
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void init(SimpleDateFormat dateFormat) {
        this.dateFormat = dateFormat;
    }

    private void showRelativeTime(long time, TextView tv) {
        tv.setText(TimeUtil.computeFromNowStrNew(time));
    }

    private boolean isDigest(ForumData item) {
        return item.getDigest() > 0;
    }
}
