/* Stand-in for the old Weibo SDK's IWeiboHandler (not served by any registry). */
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
    interface Response {
        void onResponse(BaseResponse response);
    }
}
