/*
 * Performs a Weibo share: ShareWeiBoEntry starts this activity with action "share" and title, URL
 * and image extras, and onCreate builds a multi-message whose text is the title followed by the
 * URL. The message goes out through sendMultiMessage, either at once or after Glide has tried to
 * load the image. Weibo's answer arrives as a new intent and is passed to handleWeiboResponse with
 * this activity as handler; onResponse shows a toast and finishes, and a cancelled activity result
 * also finishes it.
 */
package com.xiaomi.bbs.share.shareplatforms;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.xiaomi.bbs.util.ToastUtil;

import java.lang.ref.SoftReference;

public class ShareWeiBoActivity extends Activity implements IWeiboHandler.Response {
    public static final String TAG = "ShareWeiBoActivity";

    public static final String ACTION_SHARE = "share";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_IMAGE = "image";
    public static final String EXTRA_URL = "url";

    private IWeiboShareAPI weiboShareApi;
    /**
     * Created in onCreate and completed by ImageTarget, which adds the image before sending.
     */
    private WeiboMultiMessage multiMessage;
    private String shareUrl;

    public String getTag() {
        return TAG;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        weiboShareApi.handleWeiboResponse(intent, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String action = intent.getAction();
        // With any other action onCreate sets nothing up and nothing is sent.
        if (ACTION_SHARE.equals(action)) {
            if (!ShareWeiBoEntry.hasContainWB(this)) {
                finish();
            }
            String title = intent.getStringExtra(EXTRA_TITLE);
            shareUrl = intent.getStringExtra(EXTRA_URL);
            String image = intent.getStringExtra(EXTRA_IMAGE);

            // create weibo share api instance and register app to weibo
            weiboShareApi = WeiboShareSDK.createWeiboAPI(this, ShareWeiBoEntry.WEIBO_SHARE_APPKEY);
            weiboShareApi.registerApp();

            // init weibo data
            multiMessage = new WeiboMultiMessage();
            TextObject textObject = new TextObject();

            // Title and URL are joined without a separator, e.g. "Read this" and "/t/1" give "Read
            // this/t/1".
            textObject.text = title + shareUrl;
            multiMessage.textObject = textObject;

            // load image object if needed
            if (!TextUtils.isEmpty(image)) {
                // With an image URL the send waits until Glide delivers the bitmap, or fails to, and
                // ImageTarget calls sendMultiMessage. Without one, a text-only message goes out at once.
                Glide.with(this)
                        .load(image)
                        .asBitmap()
                        .dontAnimate()
                        .into(new ImageTarget(this));
            } else {
                sendMultiMessage();
            }
        }
    }

    private void sendMultiMessage() {
        // send the request
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The current time in milliseconds serves as the transaction id.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = multiMessage;
        weiboShareApi.sendRequest(this, request);
    }

    @Override
    public void onResponse(BaseResponse baseResponse) {
        // Only codes 0 and 1 show a toast; every code, unknown ones included, finishes the
        // activity.
        switch (baseResponse.errCode) {
            case 0: // success
                ToastUtil.show("分享成功啦");
                break;
            case 1: // cancelled
                ToastUtil.show("分享取消啦");
                break;
            default:
                break;
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_CANCELED closes the activity here; other result codes are ignored.
        switch (resultCode){
            case Activity.RESULT_CANCELED: {
                finish();
            }
            break;
        }
    }

    /**
     * Glide target that holds the activity through a SoftReference, so a pending load does not
     * keep it strongly reachable; once the reference is cleared, nothing is sent. T is a Bitmap
     * here because the load uses asBitmap, which the cast relies on.
     */
    private static class ImageTarget<T> extends SimpleTarget<T> {

        private SoftReference<ShareWeiBoActivity> activityRef;

        public ImageTarget(ShareWeiBoActivity activity) {
            activityRef = new SoftReference<>(activity);
        }

        @Override
        public void onResourceReady(T myResource, GlideAnimation<? super T> myGlideAnimation) {
            if (activityRef.get() != null) {
                ImageObject imageObject = new ImageObject();
                imageObject.setImageObject((Bitmap) myResource);
                activityRef.get().multiMessage.imageObject = imageObject;
                activityRef.get().sendMultiMessage();
            }
        }

        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
            // The image could not be loaded, so the text-only message goes out instead.
            if (activityRef.get() != null) {
                activityRef.get().sendMultiMessage();
            }
        }
    }

}
