/*
 * Builds the Weibo share entry from Weibo's composer activity, found through a text/plain send
 * query, and on click starts ShareWeiBoActivity with the title, URL and image URL as extras.
 * hasContainWB both reports whether the composer is installed and stores the matches in the static
 * resolvedActivities, which resolveEntry then iterates, so the two must run in that order.
 */
package com.xiaomi.bbs.share.shareplatforms;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.annotation.NonNull;

import com.xiaomi.bbs.R;

import java.util.ArrayList;
import java.util.List;

public class ShareWeiBoEntry extends ShareEntry {

    private static final String WEIBO_PACKAGE = "com.sina.weibo";
    private static final String WEIBO_COMPOSER_ACTIVITY = "com.sina.weibo.composerinde.ComposerDispatchActivity";

    /**
     * Overwritten by every hasContainWB call and shared by all callers.
     */
    private static List<ActivityInfo> resolvedActivities;
    public static final String WEIBO_SHARE_APPKEY = "YOUR_WEIBO_APP_KEY";

    private String imageUrl;

    /**
     * activityInfo must be non-null; the label comes from the application, not the activity.
     */
    public ShareWeiBoEntry(ActivityInfo activityInfo, Context context, String shareText, String shareUrl, String imageUrl) {
        mEntryIcon = activityInfo.loadIcon(context.getPackageManager());
        mEntryLabel = activityInfo.applicationInfo.loadLabel(context.getPackageManager());
        mShareTitle = shareText;
        mShareUrl = shareUrl;
        mIconRes = R.drawable.forum_share_wb;
        this.imageUrl = imageUrl;
    }

    @NonNull
    public static List<ShareEntry> resolveEntry(Context context, String shareUrl, String shareTitle, String imageUrl) {
        List<ShareEntry> weiboEntries = new ArrayList<>();
        if (hasContainWB(context)) {
            for (ActivityInfo info : resolvedActivities) {
                weiboEntries.add(new ShareWeiBoEntry(info, context, shareTitle, shareUrl, imageUrl));
            }
        }
        return weiboEntries;
    }

    /**
     * True when at least one activity named in the filter answers a text/plain send to Weibo's
     * package.
     */
    public static boolean hasContainWB(Context context) {
        Intent weiboIntent = new Intent(Intent.ACTION_SEND);
        weiboIntent.setPackage(WEIBO_PACKAGE);
        weiboIntent.setType(TEXT_PLAIN);

        resolvedActivities = resolveActivityInfo(context, weiboIntent, new String[]{WEIBO_COMPOSER_ACTIVITY});
        return resolvedActivities != null && resolvedActivities.size() > 0;
    }

    @Override
    public void onClick(Context context) {
        shareToWeiBo(context, mShareTitle, mShareUrl, imageUrl);
    }

    public static void shareToWeiBo(Context context, String shareText, String shareUrl, String imageUrl) {
        Intent intent = new Intent(context, ShareWeiBoActivity.class)
                .setAction(ShareWeiBoActivity.ACTION_SHARE)
                .putExtra(ShareWeiBoActivity.EXTRA_TITLE, shareText)
                .putExtra(ShareWeiBoActivity.EXTRA_URL, shareUrl)
                .putExtra(ShareWeiBoActivity.EXTRA_IMAGE, imageUrl);
        context.startActivity(intent);
    }
}
