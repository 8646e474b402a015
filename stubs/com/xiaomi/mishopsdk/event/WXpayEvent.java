/* Stand-in for the shop SDK's WeChat pay result event (vendor SDK, not served). */
package com.xiaomi.mishopsdk.event;

public class WXpayEvent {
    public int code;
}
