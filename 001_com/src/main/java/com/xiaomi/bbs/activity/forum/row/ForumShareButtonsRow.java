/*
 * Provides a row of share buttons for a forum thread. Five of them send the thread's subject, link
 * and a picture to WeChat, WeChat Moments, Weibo, QQ or Qzone, and the last one opens the
 * activity's general share action. setData must run before any button is tapped: it stores the
 * thread info and the thread's row list and derives the share fields from them. The picture is the
 * first image row's URL, or a fixed fallback image. bind only installs click listeners, and these
 * read the share fields when clicked, so a later setData changes what existing listeners send.
 */
package com.xiaomi.bbs.activity.forum.row;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.ForumViewerActivity;
import com.xiaomi.bbs.activity.forum.ForumRowFactory;
import com.xiaomi.bbs.activity.forum.ForumViewItem;
import com.xiaomi.bbs.activity.forum.model.BbsThreadDetailInfo;
import com.xiaomi.bbs.share.ShareUtil;
import com.xiaomi.bbs.util.DensityUtil;

import java.util.ArrayList;

public class ForumShareButtonsRow extends RelativeLayout implements ForumViewItem{

    private BbsThreadDetailInfo threadInfo;

    /**
     * The share fields are filled by prepareShareData and read by the click listeners at click
     * time.
     */
    String shareTitle;
    String shareDesc;
    String shareUrl;
    private String shareSummary;
    String shareImageUrl;
    /**
     * Only ever set to null in this class; it is passed as it stands to the QQ and Qzone calls.
     */
    private Bitmap shareBitmap;

    /**
     * The constructor's context. The QQ, Qzone and more buttons cast it to Activity or
     * ForumViewerActivity, so the row must be created with such an activity.
     */
    Context hostContext;

    private ArrayList<ForumRowFactory.ForumRowWrap> rowWraps;
    private ImageView shareWxButton;
    private ImageView shareFcButton;
    private ImageView shareQqButton;
    private ImageView shareQzButton;
    private ImageView shareWbButton;
    private ImageView shareMoreButton;

    public ForumShareButtonsRow(Context context) {
        this(context, null);
    }

    public ForumShareButtonsRow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForumShareButtonsRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.hostContext = context;
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.forum_share_button_row, this);
        shareWxButton = (ImageView) findViewById(R.id.share_wx);
        shareFcButton = (ImageView) findViewById(R.id.share_fc);
        shareWbButton = (ImageView) findViewById(R.id.share_wb);
        shareQqButton = (ImageView) findViewById(R.id.share_qq);
        shareQzButton = (ImageView) findViewById(R.id.share_qz);
        shareMoreButton = (ImageView) findViewById(R.id.share_more);
    }

    /**
     * Both arguments must be non-null: prepareShareData dereferences threadInfo, and getIconUrl
     * iterates rowWraps.
     */
    public void setData(ArrayList<ForumRowFactory.ForumRowWrap> rowWraps, BbsThreadDetailInfo threadInfo) {
        this.threadInfo = threadInfo;
        this.rowWraps = rowWraps;
        prepareShareData();
    }

    private void prepareShareData() {
        shareTitle = threadInfo.getSubject();
        // Title and description are both the thread subject.
        shareDesc = threadInfo.getSubject();
        // The thread id is inserted into a fixed link pattern.
        shareUrl = String.format("http://bbs.forum.example/t-%s", threadInfo.getThreadId());
        shareImageUrl = getIconUrl();
        shareBitmap = null;
    }

    @NonNull
    private String getIconUrl() {
        String iconUrl = null;
        // Scans in order and stops at the first IMAGE row even if its image is empty; a null or
        // empty result then falls through to the default below.
        for (int i = 0; i < rowWraps.size(); i++) {
            ForumRowFactory.ForumRowWrap wrap = rowWraps.get(i);
            if (TextUtils.equals(ForumRowFactory.Type.IMAGE, wrap.type)) {
                iconUrl = wrap.content.getImg();
                break;
            }
        }

        if (TextUtils.isEmpty(iconUrl)) {
            iconUrl = "http://cdn.forum.example/b2c-bbs-cms/2015/1106/20151106011508472.jpg";
        }
        return iconUrl;
    }

    @Override
    public void initLayout(int position, ForumRowFactory.ForumRowWrap data) {
        int padding = DensityUtil.dip2px(20);
        // The padding is given in dp and converted to pixels, with a larger 55 dp gap at the top.
        int paddingTop = DensityUtil.dip2px(55);
        setPadding(padding, paddingTop, padding, padding);
    }

    @Override
    public void bind(final ForumRowFactory.ForumRowWrap wrap) {
        // The wrap argument is unused. Listeners are reinstalled on every bind and read the
        // current fields when clicked.
        shareWxButton.setOnClickListener(v -> ShareUtil.shareToWeiXin(hostContext, shareTitle, shareDesc, shareUrl, shareImageUrl));
        shareFcButton.setOnClickListener(v -> ShareUtil.shareToWXCircle(hostContext, shareTitle, shareDesc, shareUrl, shareImageUrl));
        shareWbButton.setOnClickListener(v -> ShareUtil.shareToWeibo(hostContext, shareTitle, shareDesc, shareUrl, shareImageUrl));
        // QQ and Qzone go through a second helper created on each click, and it receives the
        // description before the title.
        shareQqButton.setOnClickListener(v -> new com.xiaomi.bbs.util.share.ShareUtil((Activity) hostContext).shareToQQ(shareDesc, shareTitle, shareUrl, shareImageUrl, shareBitmap));
        shareQzButton.setOnClickListener(v -> new com.xiaomi.bbs.util.share.ShareUtil((Activity) hostContext).shareToQzone(shareDesc, shareTitle, shareUrl, shareImageUrl, shareBitmap));
        // The more button hands off to the viewer activity's own share handler with true.
        shareMoreButton.setOnClickListener(v -> ((ForumViewerActivity) hostContext).onShareClick(true));
    }
}
