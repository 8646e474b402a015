/* Stand-in for the Umeng share SDK's SHARE_MEDIA (not served by any registry): the platforms. */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    SINA, WEIXIN, WEIXIN_CIRCLE, QQ, QZONE
}
