/*
 * Empty subclass that inherits all of the SDK's Weibo share-callback activity behaviour.
 */
package com.xiaomi.bbs.util.share;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {

}
