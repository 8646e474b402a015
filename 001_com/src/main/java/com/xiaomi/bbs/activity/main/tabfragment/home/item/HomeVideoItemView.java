/*
 * Home feed item that shows a subject line and an embedded video player. onFinishInflate looks up
 * the subject text and the player. bind then fills in the subject through initSubject and passes
 * the first config entry to the player and its thumbnail. updateAspectRatio sizes the player to
 * the screen width minus two side margins, with a height set by the video's aspect ratio.
 */
package com.xiaomi.bbs.activity.main.tabfragment.home.item;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.AccountActivity;
import com.xiaomi.bbs.activity.main.tabfragment.home.HomeBean;
import com.xiaomi.bbs.util.Coder;
import com.xiaomi.bbs.util.Device;
import com.xiaomi.bbs.util.ImageUtil;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

public class HomeVideoItemView extends BaseHomeItem {

    private TextView subjectView;
    private AccountActivity activity;
    public JCVideoPlayerStandard jcVideoPlayerStandard;

    public HomeVideoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The hosting context must be an AccountActivity; any other context makes this cast throw
        // ClassCastException during inflation.
        activity = (AccountActivity) context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        subjectView = (TextView) findViewById(R.id.home_item_subject);
        jcVideoPlayerStandard = (JCVideoPlayerStandard) findViewById(R.id.cms_video);
    }

    @Override
    public void bind(HomeBean.DataBodyItemBean model) {
            initSubject(subjectView, model);
            // Only the first config entry is used; with null config, an empty list or a null first
            // entry, the player keeps whatever it was last set up with.
            if (model.config!=null&&!model.config.isEmpty()){
                HomeBean.ConfigItem configItem = model.config.get(0);
                if (configItem!=null){
                    // The player's setUp always takes the source; the same img_url is passed as both
                    // the video source and the thumbnail image.
                    jcVideoPlayerStandard.setUp(configItem.img_url, 0, configItem.title);
                    ImageLoader.getInstance().displayImage(configItem.img_url,jcVideoPlayerStandard.thumbImageView, ImageUtil.bbsDetailOptions());
                }
            }
    }

    private void updateAspectRatio(int videoWidth, int videoHeight) {
        int desiredWidth = Device.DISPLAY_WIDTH - 2 * Coder.dip2px(16.67f);
        // Height follows the video's ratio: with desiredWidth 980 and a 1920x1080 video, 1080/1920
        // = 0.5625 gives 551 after truncation; videoWidth must be positive for a usable height.
        int desiredHeight = (int) (((float) videoHeight / (float) videoWidth) * desiredWidth);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(desiredWidth, desiredHeight);
        jcVideoPlayerStandard.setLayoutParams(lp);
        jcVideoPlayerStandard.thumbImageView.setScaleType(ImageView.ScaleType.FIT_XY);

    }

}
