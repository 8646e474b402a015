/*
 * Builds WeChat share entries from WeChat's chat and timeline activities that accept an image
 * send, and sends a webpage message through the WeChat SDK when one is clicked. A click first
 * fetches the thumbnail on a background thread and scales it to 100 by 100, or falls back to the
 * app icon. Then, on the main thread, it compresses the thumbnail to PNG bytes and sends a request
 * for the scene chosen in the constructor.
 */
package com.xiaomi.bbs.share.shareplatforms;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xiaomi.bbs.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ShareWechatEntry extends ShareEntry {

    /**
     * Chat session or timeline, chosen from the activity name in the constructor and copied into
     * the request.
     */
    private int shareScene;
    private String imageUrl;
    private String description;

    public final static String WX_APP_KEY = "YOUR_WECHAT_APP_ID";
    /**
     * Static, so it holds the share URL of the most recently built entry with a non-null activity,
     * shared by every instance.
     */
    public static String URL;

    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static final String WECHAT_IMAGE_ACTIVITY = "com.tencent.mm.ui.tools.ShareImgUI";
    private static final String WECHAT_TIMELINE_ACTIVITY = "com.tencent.mm.ui.tools.ShareToTimeLineUI";
    /**
     * Edge length in pixels of the thumbnail, also passed as the quality argument in
     * bmpToByteArray.
     */
    private static int THUMB_SIZE = 100;

    public ShareWechatEntry(ActivityInfo activityInfo, Context context, String shareText, String shareUrl, String imageUrl, String description) {

        // With a null activityInfo every field keeps its default value.
        if (activityInfo != null) {
            mEntryIcon = activityInfo.loadIcon(context.getPackageManager());
            if (WECHAT_IMAGE_ACTIVITY.equals(activityInfo.name)) {
                mEntryLabel = activityInfo.loadLabel(context.getPackageManager());
                mIconRes = R.drawable.forum_share_wx;
                shareScene = SendMessageToWX.Req.WXSceneSession;
            }  else if (WECHAT_TIMELINE_ACTIVITY.equals(activityInfo.name)) {
                mEntryLabel = "朋友圈";
                mIconRes = R.drawable.forum_share_fc;
                shareScene = SendMessageToWX.Req.WXSceneTimeline;
            } else {
                shareScene = SendMessageToWX.Req.WXSceneSession;
            }
            mShareTitle = shareText;
            mShareUrl = shareUrl;
            this.imageUrl = imageUrl;
            this.description = description;
            URL = shareUrl;
        }
    }

    @NonNull
    public static List<ShareEntry> resolveEntry(Context context, String shareUrl, String shareTitle, String imageUrl, String description) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(WECHAT_PACKAGE);
        // Limits the query to WeChat's package and image sends; only the two activities named in
        // the filter are kept, giving one entry per match.
        intent.setType(IMAGE);
        List<ActivityInfo> resolvedActivities = resolveActivityInfo(context, intent, new String[]{WECHAT_IMAGE_ACTIVITY, WECHAT_TIMELINE_ACTIVITY});
        if (resolvedActivities != null && !resolvedActivities.isEmpty()) {
            List<ShareEntry> weixinEntries = new ArrayList<>();
            for (ActivityInfo info : resolvedActivities) {
                weixinEntries.add(new ShareWechatEntry(info, context, shareTitle, shareUrl, imageUrl, description));
            }
            return weixinEntries;
        }
        return new ArrayList<>();
    }

    @Override
    public void onClick(Context context) {
        shareToWX(context, mShareTitle, mShareUrl, imageUrl, description, shareScene);
    }

    public static void shareToWX(final Context context, final String title, final String urlPath, final String thumb, final String description, final int scene) {
        new AsyncTask<Object, Void, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                Bitmap bitmap = null;
                try {
                    // A null thumb URL, a stream that does not decode or an IOException all lead
                    // to the app icon below.
                    if (thumb != null){
                        bitmap = BitmapFactory.decodeStream(new URL(thumb).openStream());

                        if (bitmap != null) {
                            // Any other size is stretched to exactly 100x100 without keeping the
                            // aspect ratio, e.g. 640x480 becomes 100x100.
                            if (bitmap.getWidth() != THUMB_SIZE || bitmap.getHeight() != THUMB_SIZE) {
                                return Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
                            } else {
                                return bitmap;
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Also runs after either return: it recycles the decoded original only when
                    // neither side is 100, as after scaling 640x480, and keeps a bitmap returned
                    // as is.
                    if (bitmap != null) {
                        if (bitmap.getWidth() != THUMB_SIZE && bitmap.getHeight() != THUMB_SIZE) {
                            bitmap.recycle();
                        }
                    }
                }
                return BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon);
            }

            @Override
            protected void onPostExecute(Object result) {
                Bitmap bitmap = (Bitmap) result;
                IWXAPI api = WXAPIFactory.createWXAPI(context, WX_APP_KEY, false);
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = urlPath;
                WXMediaMessage msg = new WXMediaMessage();
                msg.title = title;
                if (description != null) {
                    msg.description = description;
                }

                // Passing true recycles the thumbnail once it is compressed, so the bitmap must
                // not be used after this line.
                msg.thumbData = bmpToByteArray(bitmap, true);

                msg.mediaObject = webpage;

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The current time in milliseconds serves as the transaction id.
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.scene = scene;
                req.message = msg;
                api.sendReq(req);
            }
        }.execute();
    }

    /**
     * 把bitmap转成byte[]
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, THUMB_SIZE, output);
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


}
