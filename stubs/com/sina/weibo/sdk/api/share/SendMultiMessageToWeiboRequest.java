/* Stand-in for the old Weibo SDK's SendMultiMessageToWeiboRequest (not served by any registry). */
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest extends BaseRequest {
    public WeiboMultiMessage multiMessage;
}
