/*
 * Binds a CMS list entry to a row that shows a title and an embedded video player. Inflation looks
 * up the player and the title view once, and every later bind reuses them. bind sets the subject
 * text and color, falling back to a dark gray when no hex color is given. When the entity carries
 * video info, it hands the URL and title to the player, sizes the player to the screen width, and
 * loads the thumbnail through ImageLoader. The constructor casts its context to AccountActivity,
 * so the row can only be inflated inside that activity.
 */
package com.xiaomi.bbs.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.AccountActivity;
import com.xiaomi.bbs.model.CmsMainEntity;
import com.xiaomi.bbs.model.DispatchViewEntity;
import com.xiaomi.bbs.util.Coder;
import com.xiaomi.bbs.util.Device;
import com.xiaomi.bbs.util.ImageUtil;
import com.xiaomi.bbs.util.LogUtil;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

public class CmsVideo extends BaseListItem<CmsMainEntity> {

    private TextView titleView;
    private AccountActivity activity;

    public JCVideoPlayerStandard mVideo;

    public CmsVideo(Context context, AttributeSet attrs) {
        super(context, attrs);

        // A ClassCastException is thrown here if the inflating context is not an AccountActivity.
        this.activity = (AccountActivity) context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mVideo = (JCVideoPlayerStandard) findViewById(R.id.cms_video);
        titleView = (TextView) findViewById(R.id.cms_item_text_title);
    }

    @Override
    public void bind(CmsMainEntity entity) {
        // When the subject is empty, neither text nor color is touched, so the view keeps whatever
        // it showed before.
        if (!TextUtils.isEmpty(entity.getSubject())) {
            titleView.setText(entity.getSubject());

            String color = entity.getColor();
            // Only strings starting with "#" reach parseColor; a malformed hex value throws
            // IllegalArgumentException, which is logged and leaves the previous color.
            if (!TextUtils.isEmpty(color) && color.startsWith("#")) {
                try {
                    titleView.setTextColor(Color.parseColor(color));
                } catch (Exception e) {
                    LogUtil.d(CmsAd.class.getSimpleName(), "error bg_color!");
                }
            } else {
                titleView.setTextColor(Color.parseColor("#FF444444"));
            }
        }

        // getViewEntity() is dereferenced without a check, so every entity bound here must carry a
        // view entity.
        DispatchViewEntity.VideoInfo videoInfo = entity.getViewEntity().videoInfo;
        if (videoInfo != null) {
            // The player's setUp always takes the source, so the thumbnail is always loaded.
            mVideo.setUp(videoInfo.videoUrl, 0,
                    videoInfo.videoTitle);
            resizeVideo(videoInfo.width, videoInfo.height);

            ImageLoader.getInstance().displayImage(videoInfo.img, mVideo.thumbImageView,
                    ImageUtil.bbsDetailOptions());
        }
    }

    /**
     * Width is the display width minus 16.67dp on each side, and height keeps the source aspect
     * ratio. For example, with a 1080px display and about 50px of padding per side, the width is
     * 980, and a 1280x720 source gives 720/1280*980 = 551.25, which truncates to 551. The width
     * argument must be nonzero.
     */
    private void resizeVideo(int width, int height) {
        int horizontalPadding = Coder.dip2px(16.67f) * 2;
        int videoWidth = Device.DISPLAY_WIDTH - horizontalPadding;
        int videoHeight = (int) ((float) height / width * videoWidth);

        // LinearLayout params are used, so the player's parent must be a LinearLayout.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(videoWidth, videoHeight);
        mVideo.setLayoutParams(layoutParams);

        // FIT_XY stretches the thumbnail to fill the computed box exactly, ignoring the image's
        // own aspect ratio.
        mVideo.thumbImageView.setScaleType(ImageView.ScaleType.FIT_XY);
    }
}
