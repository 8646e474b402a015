/* Stand-in for the Umeng share SDK's PlatformConfig (not served by any registry): the app keys per platform. */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.Map;

public class PlatformConfig {
    private static final Map<SHARE_MEDIA, String> APP_KEYS = new EnumMap<>(SHARE_MEDIA.class);

    public static void setWeixin(String appId, String appSecret) {
        APP_KEYS.put(SHARE_MEDIA.WEIXIN, appId);
        APP_KEYS.put(SHARE_MEDIA.WEIXIN_CIRCLE, appId);
    }

    public static void setSinaWeibo(String appKey, String appSecret) {
        APP_KEYS.put(SHARE_MEDIA.SINA, appKey);
    }

    public static String getAppKey(SHARE_MEDIA platform) {
        return APP_KEYS.get(platform);
    }
}
