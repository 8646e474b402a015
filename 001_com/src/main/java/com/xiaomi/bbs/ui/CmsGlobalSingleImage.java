/*
 * Fills one list row for a post from a CmsMainEntity: avatar, coloured title, author, a relative
 * or formatted time, view and reply counts, and an optional thumbnail from the first image sized
 * to a fraction of the screen width. Child views are looked up once in onFinishInflate, so bind
 * only works after inflation. The format given to init is used for times older than a day, so init
 * must come before such a bind. A thumbnail tap opens a preview built from the URI and size stored
 * by the most recent bind.
 */
package com.xiaomi.bbs.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.UIHelper;
import com.xiaomi.bbs.model.CmsMainEntity;
import com.xiaomi.bbs.model.DispatchViewEntity;
import com.xiaomi.bbs.util.Coder;
import com.xiaomi.bbs.util.Device;
import com.xiaomi.bbs.util.ImageUtil;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.util.TimeUtil;
import com.xiaomi.bbs.widget.richtext.RichTextUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 普通贴子item
 */
public class CmsGlobalSingleImage extends BaseListItem<CmsMainEntity> {
    private Context mContext;
    private SimpleDraweeView avatarIv;
    private TextView subjectTv;
    private TextView posterTv;
    private TextView postDateTv;
    private TextView readCntTv;
    private TextView commentCntTv;
    private SimpleDraweeView imageView;
    private SimpleDateFormat mDf;
    /**
     * Read by the click listener when the tap happens, so it always holds the URI from the latest
     * bind of this row.
     */
    private Uri uri = null;

    /**
     * First image of the latest bind; the click listener reads its width and height at tap time.
     */
    DispatchViewEntity.ImgCell imgCell;

    public CmsGlobalSingleImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        avatarIv = (SimpleDraweeView) findViewById(R.id.sender_avatar_iv);
        subjectTv = (TextView) findViewById(R.id.post_subject_tv);
        posterTv = (TextView) findViewById(R.id.poster_tv);
        postDateTv = (TextView) findViewById(R.id.postdate_tv);
        readCntTv = (TextView) findViewById(R.id.read_num_tv);
        commentCntTv = (TextView) findViewById(R.id.post_num_tv);
        imageView = (SimpleDraweeView) findViewById(R.id.image_view);
    }

    @Override
    public void bind(CmsMainEntity threadList) {
        // image
        if(!TextUtils.isEmpty(threadList.getAvatar())){
            avatarIv.setImageURI(Uri.parse(threadList.getAvatar()));
        }
        //title
        if(!TextUtils.isEmpty(threadList.getSubject())){
            subjectTv.setText(RichTextUtil.getNewsListItemTitle(mContext, threadList.getSubject(), threadList));

            String bgColor = threadList.getColor();
            // Only values starting with '#' are parsed. If parsing throws, the colour is left as
            // it was, so a reused row keeps its previous title colour.
            if(!TextUtils.isEmpty(bgColor) && bgColor.startsWith("#")) {
                try {
                    subjectTv.setTextColor(Color.parseColor(bgColor));
                } catch (Exception e) {
                    LogUtil.d(CmsAd.class.getSimpleName(), "error bg_color!");
                }
            } else {
                // Titles with no colour, or one not starting with '#', fall back to a dark grey.
                subjectTv.setTextColor(Color.parseColor("#FF444444"));
            }
        }

        // author
        posterTv.setText(RichTextUtil.getNewsListItemAuthor(mContext, threadList.getAuthor(), threadList.getUviptype(), threadList.getUviplevel()));

        // dateTime
        long dateline = threadList.getDateline();
        // A nonzero last-post time replaces the creation time, so the row shows the latest
        // activity.
        if (threadList.getLastpost() != 0) {
            dateline = threadList.getLastpost();
        }
        Date date = new Date(dateline);

        long now = System.currentTimeMillis();
        long dateInMillisecond = dateline;
        // 86400000 ms is 24 hours. Newer times show as elapsed text; older ones use mDf.
        if(now - dateInMillisecond < 86400000) {
            TextView dateTv = postDateTv;
            setTimeTv(dateInMillisecond, dateTv);
        } else {
            postDateTv.setText(mDf.format(date));
        }

        readCntTv.setText(threadList.getViews());
        commentCntTv.setText(threadList.getReplies());

        // image
        DispatchViewEntity viewEntity = threadList.getViewEntity();
        ArrayList<DispatchViewEntity.ImgCell> imgList = viewEntity.imgList;
        if (imgList != null && !imgList.isEmpty()) {
            if (imgList.size() >= 1) {
                imageView.setVisibility(View.VISIBLE);
                //first img
                imgCell = imgList.get(0);
                // Thumbnail width is five eighteenths of the screen width minus 33 dp. For
                // example, 1080 px with 33 dp = 99 px gives 981 × 5 / 18 ≈ 272 px.
                float width = (Device.DISPLAY_WIDTH - Coder.dip2px(33)) * 5 / 18;
                // Keeps the source aspect ratio: a 600×400 image at width 272 gets height 272 ×
                // 400 / 600 ≈ 181.
                float height = width * imgCell.height / imgCell.width;
                LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams((int) width, (int) height);
                imageView.setLayoutParams(ll);

                // Passes the source address, its pixel width and 70 to ImageUtil to get the URL
                // that is loaded.
                String url = ImageUtil.xmTFSCompressWithQa(imgCell.img, imgCell.width, 70);
                uri = Uri.parse(url);
                imageView.setImageURI(uri);
            } else {
                imageView.setVisibility(View.GONE);
            }

            // A listener is set on every bind and replaces the previous one. The view's context is
            // cast to Activity, so the row must sit inside an Activity.
            imageView.setOnClickListener((view) -> {
                Activity activity = ((Activity) view.getContext());
                UIHelper.previewSingleImage(activity, view, uri, imgCell.width, imgCell.height);
            });
        } else {
            // Hidden when there are no images, so a reused row doesn't show an old thumbnail.
            imageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void init(SimpleDateFormat sdf) {
        this.mDf = sdf;
    }

    private void setTimeTv(long dateInMillisecond, TextView dateTv) {
        // Converts elapsed milliseconds to whole seconds for TimeUtil; 90 500 ms becomes 90.
        long t = (System.currentTimeMillis() - dateInMillisecond) / 1000;
        dateTv.setText(TimeUtil.computeFromNowStr(t));
    }
}
