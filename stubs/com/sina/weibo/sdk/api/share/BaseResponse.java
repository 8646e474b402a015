/* Stand-in for the old Weibo SDK's BaseResponse (not served by any registry): 0 sent, 1 cancelled, 2 failed. */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public int errCode;
    public String errMsg;
    public String transaction;
}
