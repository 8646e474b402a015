/* Stand-in for the old Weibo SDK's TextObject (not served by any registry; the new SDK has another API). */
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
