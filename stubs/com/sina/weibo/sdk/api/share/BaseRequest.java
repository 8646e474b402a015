/* Stand-in for the old Weibo SDK's BaseRequest (not served by any registry). */
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {
    public String transaction;
}
