/*
 * Binds a BbsPostInfo into a feed row with avatar, subject (optionally prefixed by a digest badge
 * and tinted by the post's color), author, VIP level icon, group, summary, post time, stats and at
 * most one preview image. init must supply the SimpleDateFormat before any bind reaches a post
 * older than seven days, since dateFormat is only set there. Views are resolved once in
 * onFinishInflate and reused across binds.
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
import com.xiaomi.bbs.model.BbsPostInfo;
import com.xiaomi.bbs.util.DensityUtil;
import com.xiaomi.bbs.util.ImageUtil;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.util.TimeUtil;
import com.xiaomi.bbs.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NewsGlobalSingleImage extends BaseListItem<BbsPostInfo> {

    private Context context;

    private SimpleDraweeView avatarView;

    private TextView subjectText;

    private TextView authorText;

    private TextView groupText;

    private TextView dateText;

    private TextView statsText;

    private TextView summaryText;

    private ImageView vipLevelIcon;

    private SimpleDraweeView imageFlowView;

    private Uri imageUri;

    private SimpleDateFormat dateFormat;

    public NewsGlobalSingleImage(Context context, AttributeSet attrs) {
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
        imageFlowView = (SimpleDraweeView) findViewById(R.id.image_view);
        statsText = (TextView) findViewById(R.id.post_stats);
        summaryText = (TextView) findViewById(R.id.summary);
        vipLevelIcon = (ImageView) findViewById(R.id.avatar_vip_level);

    }

    @Override
    public void bind(final BbsPostInfo postInfo) {

        // An empty avatar URL leaves the view's current image in place.
        if (!TextUtils.isEmpty(postInfo.getAuthorAvatarUrl())) {
            avatarView.setImageURI(Uri.parse(postInfo.getAuthorAvatarUrl()));
        }

        if (!TextUtils.isEmpty(postInfo.getSubject())) {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            // The two-character label plus a space is prepended, and the span covers indices 0 to
            // 2, so the label is drawn as the forum_digest_big drawable while the space stays as a
            // gap before the subject.
            if (isDigest(postInfo)) {
                ssb.append("精华 ").append(postInfo.getSubject());
                CenterImageSpan span = new CenterImageSpan(context, R.drawable.forum_digest_big, 4);
                ssb.setSpan(span, 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                ssb.append(postInfo.getSubject());
            }
            subjectText.setText(ssb);
            String c_color = postInfo.getColor();
            // Only values starting with "#" are parsed; a malformed one throws inside
            // Color.parseColor and is logged, and the color from an earlier bind stays. Any other
            // value falls back to the default color.
            if (!TextUtils.isEmpty(c_color) && c_color.startsWith("#")) {
                try {
                    subjectText.setTextColor(Color.parseColor(c_color));
                } catch (Exception e) {
                    LogUtil.d(NewsGlobalSingleImage.class.getSimpleName(), "error bg_color!");
                }
            } else {
                subjectText.setTextColor(Color.parseColor("#FF444444"));
            }
        }

        authorText.setText(postInfo.getAuthor());
        // The drawable is looked up by name, so VIP level 3 resolves to avatar_vip_level_3.
        vipLevelIcon.setImageResource(Utils.Resources.getDrawableId(context, "avatar_vip_level_" + postInfo.getVipLevel()));
        groupText.setText(postInfo.getAuthorgroup());

        // 摘要
        if (!TextUtils.isEmpty(postInfo.getSummary())) {
            summaryText.setVisibility(View.VISIBLE);
            summaryText.setText(postInfo.getSummary());
        } else {
            summaryText.setVisibility(View.GONE);
        }

        // 发表 / 更新时间
        long time = postInfo.getDateline();
        // A nonzero last-post time takes precedence over the original dateline, and the value is
        // used directly as milliseconds.
        if (postInfo.getLastpost() != 0L) {
            time = postInfo.getLastpost();
        }
        Date date = new Date(time);
        long currentTime = System.currentTimeMillis();
        // Seven days is 604,800,000 ms; newer times show relative text from TimeUtil, older ones
        // use the format injected through init.
        if (currentTime - time < 7 * 24 * 60 * 60 * 1000L) {
            showRelativeTime(time, dateText);
        } else {
            dateText.setText(dateFormat.format(date));
        }

        // 阅读，评论，赞
        statsText.setText(String.format("%s阅读 · %s评论 · %s赞", postInfo.getViews(), postInfo.getReplies(), "0"));

        List<String> imageFlow = postInfo.getImageFlow();
        // With no images the view is hidden, which matters for recycled rows.
        if (imageFlow != null && !imageFlow.isEmpty()) {
            if (imageFlow.size() >= 1) {
                imageFlowView.setVisibility(View.VISIBLE);
                // Only the first image is shown, requested through ImageUtil.xmTFSCompressWithQa
                // with a width of 333.33 dip in pixels and 75 as the last argument.
                imageUri = Uri.parse(ImageUtil.xmTFSCompressWithQa(imageFlow.get(0),
                        DensityUtil.dip2px(333.33f),
                        75));
                imageFlowView.setImageURI(imageUri);
            } else {
                imageFlowView.setVisibility(View.GONE);
            }
        } else {
            imageFlowView.setVisibility(View.GONE);
        }
    }

    @Override
    public void init(SimpleDateFormat dateFormat) {
        this.dateFormat = dateFormat;
    }

    private void showRelativeTime(long time, TextView tv) {
        tv.setText(TimeUtil.computeFromNowStrNew(time));
    }

    /**
     * Any positive digest value counts as a digest post.
     */
    private boolean isDigest(BbsPostInfo bbsPostInfo) {
        return bbsPostInfo.getDigest() > 0;
    }
}
