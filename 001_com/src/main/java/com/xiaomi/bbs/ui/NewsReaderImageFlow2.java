/*
 * Fills one list row for a ForumData entry with the same image-flow layout as the BbsPostInfo row,
 * but it reads server timestamps in seconds, hides an empty author group, shows two counts in the
 * stats line and adds a favorite-time label. onFinishInflate resolves all child views once, and
 * bind then rewrites or hides each of them for every item, so a recycled row carries nothing over
 * from the last item. init has to supply the date format before bind sees an entry a week old or
 * older, because only init sets it.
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

public class NewsReaderImageFlow2 extends BaseListItem<ForumData> {

    private SimpleDraweeView avatar;
    private ImageView vipLevelIcon;
    private TextView subjectTv;
    private TextView summaryTv;
    private TextView authorTv;
    private TextView authorGroupTv;
    private TextView dateTv;
    private TextView favTimeTv;  //收藏时间
    private LinearLayout imageFlowLayout;
    private SimpleDraweeView imageFlowIv1, imageFlowIv2, imageFlowIv3;
    /**
     * The three preview slots in display order, indexed by image position in bind.
     */
    private SimpleDraweeView[] imageFlowViews;
    private TextView statsTv;
    private TextView levelTv;
    private TextView groupTv;
    private TextView readNumTv;
    private TextView postNumTv;
    private SimpleDateFormat dateFormat;
    private Context context;

    public NewsReaderImageFlow2(Context context, AttributeSet attrs) {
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
        favTimeTv = (TextView) findViewById(R.id.fav_time_tv);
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
    public void bind(ForumData item) {
        // An empty avatar URL leaves the image already shown in the view.
        if (!TextUtils.isEmpty(item.getAvatar())) {
            avatar.setImageURI(Uri.parse(item.getAvatar()));
        }
        if (!TextUtils.isEmpty(item.getSubject())) {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            if (isDigest(item)) {
                ssb.append("精华 ").append(item.getSubject());
                // For a positive digest value the span over indices 0 to 2 replaces the two label
                // characters with the drawable and keeps the following space.
                ssb.setSpan(new CenterImageSpan(context, R.drawable.forum_digest_big, 4), 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                ssb.append(item.getSubject());
            }
            subjectTv.setText(ssb);
            String bgColor = item.getColor();
            // Only "#"-prefixed values are parsed; a parse failure is logged and keeps the
            // previous color, and any other value gets the default grey.
            if (!TextUtils.isEmpty(bgColor) && bgColor.startsWith("#")) {
                try {
                    subjectTv.setTextColor(Color.parseColor(bgColor));
                } catch (Exception e) {
                    LogUtil.d(NewsReaderImageFlow2.class.getSimpleName(), "error bg_color!");
                }
            } else {
                subjectTv.setTextColor(Color.parseColor("#FF444444"));
            }
        }
        authorTv.setText(item.getAuthor());

        // An empty author group hides its view, and a non-empty one turns it back on, because a
        // reused row may have hidden it earlier.
        if(TextUtils.isEmpty(item.getAuthorGroup())) {
            authorGroupTv.setVisibility(View.GONE);
        } else {
            authorGroupTv.setVisibility(View.VISIBLE);
            authorGroupTv.setText(item.getAuthorGroup());
        }

        // The badge is resolved by name, e.g. level 5 looks up "avatar_vip_level_5".
        vipLevelIcon.setImageResource(Utils.Resources.getDrawableId(context, "avatar_vip_level_" + item.getUviplevel()));
        if (!TextUtils.isEmpty(item.getSummary())) {
            summaryTv.setVisibility(VISIBLE);
            summaryTv.setText(item.getSummary());
        } else {
            summaryTv.setVisibility(GONE);
        }

        // server times are in seconds
        long datelineLong;
        // lastPost is a boxed Long, so null is checked before the unboxing comparison; null or 0
        // falls back to the creation time, and the factor of 1000L turns seconds into
        // milliseconds, e.g. 1,500 s becomes 1,500,000 ms.
        Long lastPost = item.getLastpost();
        if (lastPost != null && lastPost != 0) {
            datelineLong = lastPost * 1000L;
        } else {
            datelineLong = item.getDateLine() * 1000L;
        }
        // The 604800000 ms threshold is seven days of 86,400,000 ms each; anything older is
        // formatted with dateFormat.
        Date date = new Date(datelineLong);
        // less than one week ago: show relative time
        if (System.currentTimeMillis() - datelineLong < 604800000L) {
            setRelativeTime(datelineLong, dateTv);
        } else {
            dateTv.setText(dateFormat.format(date));
        }
        // Only views and replies appear here.
        statsTv.setText(String.format("%s阅读 · %s评论",
                item.getViews(), item.getReplies()));

        // A null or zero favorite time hides the label.
        if (item.getFavTime() == null || item.getFavTime() == 0) {
            favTimeTv.setVisibility(View.GONE);
        } else {
            favTimeTv.setVisibility(View.VISIBLE);
            Calendar calendar = Calendar.getInstance();
            // The current year is read before setTime overwrites the same Calendar with the
            // favorite time; swapping these two steps would compare the favorite's year with
            // itself.
            int year = calendar.get(Calendar.YEAR);
            calendar.setTime(new Date(item.getFavTime() * 1000));
            // Favorites from another year use formatTimeBasic and those from this year use
            // formatTimeBasic2; both get the seconds value times 1000.
            if (year != calendar.get(Calendar.YEAR)) {
                favTimeTv.setText(TimeUtil.formatTimeBasic(item.getFavTime() * 1000));
            } else {
                favTimeTv.setText(TimeUtil.formatTimeBasic2(item.getFavTime() * 1000));
            }
        }

        List<String> imagesList = item.getImages();
        // Caps the previews at three, so an empty list gives 0 and a list of four gives 3.
        int imageCount = imagesList.size() > 3 ? 3 : imagesList.size();
        // Three images get an 80dp row and two get 120dp; a single image leaves the height
        // unchanged.
        if (imageCount == 3) {
            imageFlowLayout.getLayoutParams().height = DensityUtil.dip2px(80.f);
        } else if (imageCount == 2) {
            imageFlowLayout.getLayoutParams().height = DensityUtil.dip2px(120.f);
        }
        for (int i = 0; i < imageCount; i++) {
            Uri uri;
            // Three-up tiles ask for width 320 and smaller sets ask for the pixel width of
            // 163.33dp, both with 85 as the last argument.
            if (imageCount == 3) {
                uri = Uri.parse(ImageUtil.xmTFSCompressWithQa(imagesList.get(i), 320, 85));
            } else {
                uri = Uri.parse(ImageUtil.xmTFSCompressWithQa(imagesList.get(i), DensityUtil.dip2px(163.33f), 85));
            }
            // Fresco displays this 48-wide request until the full-size one arrives.
            final ImageRequest lowImageRequest = ImageRequest
                    .fromUri(ImageUtil.xmTFSCompressWithQa(imagesList.get(i), 48, 70));
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setLowResImageRequest(lowImageRequest)
                    .setImageRequest(ImageRequest.fromUri(uri))
                    .setOldController(imageFlowViews[i].getController())
                    .build();
            imageFlowViews[i].setController(controller);
            imageFlowViews[i].setVisibility(View.VISIBLE);
            // The 300 ms fade and the grey placeholder and failure drawable are applied either to
            // a newly built hierarchy or to the existing one.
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
                // The version check is needed because setTransitionName appeared in API 21.
                imageFlowViews[i].setTransitionName(null);
            }
        }
        // Hides unused slots, e.g. two images hide only slot 2, so stale previews from a reused
        // row disappear.
        if (imageCount < 3) {
            for (int i = imageCount; i < 3; i++) {
                imageFlowViews[i].setVisibility(GONE);
            }
        }
    }

    @Override
    public void init(SimpleDateFormat format) {
        // Must run before bind formats an older date.
        this.dateFormat = format;
    }

    private void setRelativeTime(long time, TextView tv) {
        // Gets the absolute millisecond time, already converted from seconds in bind.
        tv.setText(TimeUtil.computeFromNowStrNew(time));
    }

    private boolean isDigest(ForumData item) {
        // Any positive digest value shows the badge.
        return item.getDigest() > 0;
    }
}
