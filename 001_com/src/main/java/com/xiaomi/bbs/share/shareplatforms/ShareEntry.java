/*
 * Base type for one target in a share menu: it holds the label, icon, icon resource, share title
 * and URL that the menu shows, and each subclass does its share in onClick. The static
 * resolveEntry gathers WeChat entries and then Weibo entries, both found through
 * resolveActivityInfo by asking the package manager which of a fixed set of activities are
 * installed. Entries built with the four-argument constructor register a listener that turns a
 * result map into one call on the ShareListener given to setShareListener.
 */
package com.xiaomi.bbs.share.shareplatforms;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import com.xiaomi.bbs.base.eventbus.intent.IntentMessageManager;
import com.xiaomi.bbs.base.eventbus.intent.IntentResultEventListener;
import com.xiaomi.bbs.share.ShareUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class ShareEntry {

    public static final String TEXT_PLAIN = "text/plain";
    public static final String IMAGE = "image/*";

    protected int mIconRes;
    protected CharSequence mEntryLabel;
    protected Drawable mEntryIcon;
    protected String mShareUrl;
    protected String mShareTitle;
    protected ShareUtil.ShareListener mShareListener;

    public ShareEntry() {
    }

    /**
     * Field initializers run before this body, so resultListener is already set when it is
     * registered; entries built with the no-argument constructor, as the WeChat and Weibo ones
     * are, never register and never report results.
     */
    public ShareEntry(CharSequence entryLabel, Drawable entryIcon, String shareText, String shareUrl) {
        IntentMessageManager.getInstance().registerEvent(resultListener);
        mEntryLabel = entryLabel;
        mEntryIcon = entryIcon;
        mShareTitle = shareText;
        mShareUrl = shareUrl;
    }

    /**
     * Reads the target platform and status from the map: status "0" calls onResult, "-2" calls
     * onCancel, and "-1" or any other value, such as "5", calls onError. With no map or no
     * listener no callback runs, but the listener still unregisters itself, so it handles one
     * result and then stops listening.
     */
    private IntentResultEventListener resultListener = new IntentResultEventListener() {
        @Override
        public void handleIntentResult(HashMap<String, String> values) {
            if (values != null && mShareListener != null) {
                String target = values.get(SHARE_MEDIA_KEY);
                String result = values.get(SHARE_RESULT_KEY);
                switch (result) {
                    case SHARE_RESULT_CANCEL:
                        mShareListener.onCancel(target);
                        break;
                    case SHARE_RESULT_SUCCESS:
                        mShareListener.onResult(target);
                        break;
                    case SHARE_RESULT_FAIL:
                    default:
                        mShareListener.onError(target);
                        break;
                }
            }
            IntentMessageManager.getInstance().unRegisterEvent(resultListener);
        }

        @Override
        public String getKeyIdentifier() {
            return "share_finish";
        }
    };

    public int getIconRes() {
        return mIconRes;
    }

    public CharSequence getLabel() {
        return mEntryLabel;
    }

    public Drawable getIcon() {
        return mEntryIcon;
    }

    public abstract void onClick(Context context);

    /**
     * 设置分享回调接口
     */
    public void setShareListener(ShareUtil.ShareListener listener) {
        mShareListener = listener;
    }

    public static final String SHARE_MEDIA_KEY = "share_media";
    public static final String SHARE_RESULT_KEY = "share_result_status";
    public static final String SHARE_RESULT_SUCCESS = "0";
    public static final String SHARE_RESULT_FAIL = "-1";
    public static final String SHARE_RESULT_CANCEL = "-2";

    public static final String SHARE_PLATFORM_WEICHAT = "2";
    public static final String SHARE_PLATFORM_WEIBO = "1";

    public static final String ID = "id";
    public static final String PLATFORM = "platform";
    public static final String URL = "url";
    public static final String TIME = "time";

    @NonNull
    public static List<ShareEntry> resolveEntry(Context context, String shareUrl, String shareTitle, String imageUrl, String description) {
        List<ShareEntry> entries = new ArrayList<>();
        entries.addAll(ShareWechatEntry.resolveEntry(context, shareUrl, shareTitle, imageUrl, description));
        entries.addAll(ShareWeiBoEntry.resolveEntry(context, shareUrl, shareTitle, imageUrl));
        return entries;
    }

    /**
     * iterate the resolved result, filtered rule use array of class-name
     *
     * @param filter which activity should remain
     */
    public static List<ActivityInfo> resolveActivityInfo(Context context, Intent activitiIntent, String[] filter) {
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(activitiIntent, PackageManager.MATCH_DEFAULT_ONLY);
        List<ActivityInfo> resolvedActivities = new ArrayList<>();
        for (ResolveInfo info : resolveInfos) {
            for (String name : filter) {
                if (name.equals(info.activityInfo.name)) {
                    resolvedActivities.add(info.activityInfo);
                }
            }
        }
        return resolvedActivities;
    }

}
