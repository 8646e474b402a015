/*
 * Fills one list row for a BbsPostInfo post with the author avatar and VIP badge, a subject that
 * may carry an inline badge image and its own text color, an optional summary, a date, a stats
 * line and up to three preview images loaded through Fresco. onFinishInflate looks up every child
 * view once, and bind then writes an item into those views each time the row is reused, so each
 * branch either sets or hides its view. init must have supplied the date format before bind
 * reaches a post a week old or older, because that branch formats with it.
 */
package com.xiaomi.bbs.ui;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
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

public class NewsReaderImageFlow extends BaseListItem<BbsPostInfo> {

    private SimpleDraweeView avatar;
    private ImageView vipLevelIcon;
    private TextView subjectTv;
    private TextView summaryTv;
    private TextView authorTv;
    private TextView authorGroupTv;
    private TextView dateTv;
    private LinearLayout imageFlowLayout;
    private SimpleDraweeView imageFlowIv1, imageFlowIv2, imageFlowIv3;
    /**
     * Holds the three preview slots in display order, so bind can index them by image position;
     * filled once in onFinishInflate.
     */
    private SimpleDraweeView[] imageFlowViews;
    private TextView statsTv;
    private TextView levelTv;
    private TextView groupTv;
    private TextView readNumTv;
    private TextView postNumTv;
    /**
     * Set only through init and used only for dates at least a week old.
     */
    private SimpleDateFormat dateFormat;
    private Context context;

    public NewsReaderImageFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        avatar = (SimpleDraweeView) findViewById(R.id.sender_avatar_iv);
        vipLevelIcon = (ImageView) findViewById(R.id.user_vip_level_icon);
        subjectTv = (TextView) findViewById(R.id.subject_tv);
        summaryTv = (TextView) findViewById(R.id.summary_tv);
        authorTv = (TextView) findViewById(R.id.author_tv);
        authorGroupTv = (TextView) findViewById(R.id.author_group_tv);
        dateTv = (TextView) findViewById(R.id.date_tv);
        readNumTv = (TextView) findViewById(R.id.read_num_tv);
        postNumTv = (TextView) findViewById(R.id.post_num_tv);
        imageFlowLayout = (LinearLayout) findViewById(R.id.image_flow);
        imageFlowIv1 = (SimpleDraweeView) findViewById(R.id.image_flow_iv1);
        imageFlowIv2 = (SimpleDraweeView) findViewById(R.id.image_flow_iv2);
        imageFlowIv3 = (SimpleDraweeView) findViewById(R.id.image_flow_iv3);
        imageFlowViews = new SimpleDraweeView[]{imageFlowIv1, imageFlowIv2, imageFlowIv3};
        statsTv = (TextView) findViewById(R.id.stats_tv);
        levelTv = (TextView) findViewById(R.id.level_tv);
        groupTv = (TextView) findViewById(R.id.group_tv);
    }

    @Override
    public void bind(BbsPostInfo item) {
        // The avatar changes only when a URL is present; an empty URL leaves whatever image the
        // view already showed.
        if (!TextUtils.isEmpty(item.getAuthorAvatarUrl())) {
            avatar.setImageURI(Uri.parse(item.getAuthorAvatarUrl()));
        }
        if (!TextUtils.isEmpty(item.getSubject())) {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            if (isDigest(item)) {
                ssb.append("精华 ").append(item.getSubject());
                // With a positive digest value the text starts with a two-character label and a
                // space; the span over indices 0 to 2 draws the drawable in place of those two
                // characters and keeps the space before the subject.
                ssb.setSpan(new CenterImageSpan(context, R.drawable.forum_digest_big, 4), 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                ssb.append(item.getSubject());
            }
            subjectTv.setText(ssb);
            String bgColor = item.getColor();
            // Only values starting with "#" are parsed, e.g. "#FF0000" gives red; a malformed one
            // such as "#XYZ" makes parseColor throw, which is logged and leaves the previous text
            // color, while anything else gets the default grey below.
            if (!TextUtils.isEmpty(bgColor) && bgColor.startsWith("#")) {
                try {
                    subjectTv.setTextColor(Color.parseColor(bgColor));
                } catch (Exception e) {
                    LogUtil.d(NewsReaderImageFlow.class.getSimpleName(), "error bg_color!");
                }
            } else {
                subjectTv.setTextColor(Color.parseColor("#FF444444"));
            }
        }
        authorTv.setText(item.getAuthor());
        authorGroupTv.setText(item.getAuthorgroup());
        // The badge drawable is looked up by name, so VIP level 3 resolves the resource named
        // "avatar_vip_level_3".
        vipLevelIcon.setImageResource(Utils.Resources.getDrawableId(context, "avatar_vip_level_" + item.getVipLevel()));
        if (!TextUtils.isEmpty(item.getSummary())) {
            summaryTv.setVisibility(VISIBLE);
            summaryTv.setText(item.getSummary());
        } else {
            summaryTv.setVisibility(GONE);
        }
        // The last-post time replaces the creation time whenever it is non-zero; both are used
        // directly as milliseconds.
        long datelineLong = item.getDateline();
        if (item.getLastpost() != 0) {
            datelineLong = item.getLastpost();
        }
        // 604800000 ms is 7 × 86,400,000, so a post from six days ago gets a relative string and
        // one from eight days ago goes through dateFormat.
        Date date = new Date(datelineLong);
        // less than one week ago: show relative time
        if (System.currentTimeMillis() - datelineLong < 604800000L) {
            setRelativeTime(datelineLong, dateTv);
        } else {
            dateTv.setText(dateFormat.format(date));
        }
        // The third count is always the literal "0", so the line shows views, replies and then
        // zero.
        statsTv.setText(String.format("%s阅读 · %s评论 · %s赞",
                item.getViews(), item.getReplies(), "0"));
        List<String> imagesList = item.getImageFlow();
        // At most three images are shown: a list of five gives 3, and an empty list gives 0 and
        // skips the loop.
        int imageCount = imagesList.size() > 3 ? 3 : imagesList.size();
        // Three images share an 80dp-tall row and two get 120dp; with one image the height from
        // the layout or an earlier bind stays as it is.
        if (imageCount == 3) {
            imageFlowLayout.getLayoutParams().height = DensityUtil.dip2px(80.f);
        } else if (imageCount == 2) {
            imageFlowLayout.getLayoutParams().height = DensityUtil.dip2px(120.f);
        }
        for (int i = 0; i < imageCount; i++) {
            Uri uri;
            // Three-up tiles request a 320-pixel-wide version, while one or two request the pixel
            // width of 163.33dp; both pass 85 as the last argument.
            if (imageCount == 3) {
                uri = Uri.parse(ImageUtil.xmTFSCompressWithQa(imagesList.get(i), 320, 85));
            } else {
                uri = Uri.parse(ImageUtil.xmTFSCompressWithQa(imagesList.get(i), DensityUtil.dip2px(163.33f), 85));
            }
            // Fresco shows this small 48-wide request first and swaps in the full request once it
            // arrives.
            final ImageRequest lowImageRequest = ImageRequest
                    .fromUri(ImageUtil.xmTFSCompressWithQa(imagesList.get(i), 48, 70));
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setLowResImageRequest(lowImageRequest)
                    .setImageRequest(ImageRequest.fromUri(uri))
                    .setOldController(imageFlowViews[i].getController())
                    .build();
            imageFlowViews[i].setController(controller);
            imageFlowViews[i].setVisibility(View.VISIBLE);
            // The slot gets a 300 ms fade and the same grey drawable as both placeholder and
            // failure image, either on a new hierarchy or on the one the view already has.
            GenericDraweeHierarchy builder = imageFlowViews[i].getHierarchy();
            if (builder == null) {
                builder = new GenericDraweeHierarchyBuilder(getResources())
                        .setFadeDuration(300)
                        .setPlaceholderImage(getResources().getDrawable(R.drawable.rounded_corner_loading_grey))
                        .setFailureImage(getResources().getDrawable(R.drawable.rounded_corner_loading_grey))
                        .build();
            } else {
                builder.setFadeDuration(300);
                builder.setPlaceholderImage(getResources().getDrawable(R.drawable.rounded_corner_loading_grey));
                builder.setFailureImage(getResources().getDrawable(R.drawable.rounded_corner_loading_grey));
            }
            imageFlowViews[i].setHierarchy(builder);
            //关闭过渡动画
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // setTransitionName exists only from API 21 on, which is why the call sits behind
                // the version check.
                imageFlowViews[i].setTransitionName(null);
            }
        }
        // Slots past imageCount are hidden, e.g. one image hides slots 1 and 2, which also clears
        // previews left by the previous item in a reused row.
        if (imageCount < 3) {
            for (int i = imageCount; i < 3; i++) {
                imageFlowViews[i].setVisibility(GONE);
            }
        }
    }

    @Override
    public void init(SimpleDateFormat format) {
        // Stores the formatter that bind uses for older dates; this has to run before bind meets
        // such a date.
        this.dateFormat = format;
    }

    private void setRelativeTime(long time, TextView tv) {
        // Receives the absolute millisecond timestamp, not an elapsed interval.
        tv.setText(TimeUtil.computeFromNowStrNew(time));
    }

    private boolean isDigest(BbsPostInfo item) {
        // Any positive digest value counts, so 1 and 2 both add the badge.
        return item.getDigest() > 0;
    }
}
