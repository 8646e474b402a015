/*
 * Wraps the social-sharing SDK so a screen can share text, a link and an optional image to Weibo,
 * WeChat, WeChat Moments, QQ or Qzone. The constructor sets up the SDK and builds one SDK
 * callback. Every public share method goes through share, which picks an image with getUmImage and
 * then fires a ShareAction. Results reach the caller through an optional ShareListener, which gets
 * the platform's enum name, and a toast is shown either way.
 */
package com.xiaomi.bbs.util.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.webkit.URLUtil;

import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.xiaomi.bbs.util.ToastUtil;

import java.io.File;
import java.lang.ref.WeakReference;

public class ShareUtil {

    private String TAG = ShareUtil.class.getSimpleName();
    /**
     * Held weakly so this helper does not by itself keep the activity reachable; getActivity
     * returns null once the activity has been collected.
     */
    private WeakReference<Activity> activityWeakReference;
    private UMShareListener shareListener;
    private ShareListener mShareListener;

    public ShareUtil(Activity activity) {
        this.activityWeakReference = new WeakReference<>(activity);
        config(activity);
    }

    private Activity getActivity() {
        return activityWeakReference.get();
    }

    /**
     * Runs from the constructor and sets static SDK configuration, so each new ShareUtil
     * re-applies the same process-wide values.
     */
    private void config(Activity activity) {

        Config.OpenEditor = false;

        // This one SDK callback is reused by every share. Each branch first forwards to
        // mShareListener when one is set, passing the enum constant name such as "SINA", and then
        // shows a toast whether or not a listener exists.
        shareListener = new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA platform) {
                if (mShareListener != null) {
                    mShareListener.onResult(platform.name());
                }

                ToastUtil.show("分享成功啦");
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                if (mShareListener != null) {
                    mShareListener.onError(platform.name());
                }

                ToastUtil.show("分享失败啦");
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                if (mShareListener != null) {
                    mShareListener.onCancel(platform.name());
                }

                ToastUtil.show("分享取消了");
            }
        };

        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setSinaWeibo("YOUR_SINA_WEIBO_APP_KEY", "YOUR_SINA_WEIBO_APP_SECRET");
    }


    public void shareToWeibo(String content, String title, String url, String imageUrl, Bitmap bitmap) {
        share(content + "\t" + url, title, url, imageUrl, bitmap, SHARE_MEDIA.SINA);
    }

    public UMShareAPI getUmShareAPI() {
        return UMShareAPI.get(getActivity());
    }

    public void shareToWeiXin(String content, String title, String url, String imageUrl, Bitmap bitmap) {
        share(content, title, url, imageUrl, bitmap, SHARE_MEDIA.WEIXIN);
    }

    public void shareToWXCircle(String content, String title, String url, String imageUrl, Bitmap bitmap) {
        share(content, title, url, imageUrl, bitmap, SHARE_MEDIA.WEIXIN_CIRCLE);
    }

    public void shareToQzone(String content, String title, String url, String imageUrl, Bitmap
            bitmap) {
        share(content, title, url, imageUrl, bitmap, SHARE_MEDIA.QZONE);
    }

    public void shareToQQ(String content, String title, String url, String imageUrl, Bitmap bitmap) {
        share(content, title, url, imageUrl, bitmap, SHARE_MEDIA.QQ);
    }

    /**
     * Title and text are always set. The target URL is skipped for Weibo, and an image, if one is
     * built, also carries the URL when url is non-null. When no image can be built, only the text
     * and link are shared.
     */
    private void share(String content, String title, String url, String imageUrl,
                       Bitmap bitmap, SHARE_MEDIA share_media) {
        UMImage umImage = getUmImage(imageUrl, bitmap);


        ShareAction shareAction = new ShareAction(getActivity()).setPlatform(share_media)
                .setCallback(shareListener)
                .withTitle(title)
                .withText(content);

        if (share_media != SHARE_MEDIA.SINA) {
            shareAction.withTargetUrl(url);
        }

        if (umImage != null) {
            if (url != null) {
                umImage.setTargetUrl(url);
            }
            shareAction.withMedia(umImage);
        }
        shareAction.share();
    }

    @Nullable
    private UMImage getUmImage(String imageUrl, Bitmap bitmap) {
        UMImage umImage = null;
        if (bitmap != null) {
            umImage = new UMImage(getActivity(), bitmap);
        } else if (URLUtil.isNetworkUrl(imageUrl)) {
            umImage = new UMImage(getActivity(), imageUrl);
        } else if (imageUrl != null && new File(imageUrl).exists()) {
            umImage = new UMImage(getActivity(), new File(imageUrl).getPath());
        }
        return umImage;
    }

    /**
     * Caller-facing callback; each method receives the SHARE_MEDIA constant's name rather than the
     * enum itself.
     */
    public interface ShareListener {

        void onResult(String platform);

        void onError(String platform);

        void onCancel(String platform);
    }

    public ShareListener getShareListener() {
        return mShareListener;
    }

    public void setShareListener(ShareListener shareListener) {
        mShareListener = shareListener;
    }
}
