/*
 * Stand-in for the vendor account SDK's XMPassport, which can't be had here. The passport server
 * starts each JSON body with a guard prefix; removeSafePrefixAndGetRealBody takes it off.
 */
package com.xiaomi.accountsdk.account;

public class XMPassport {
    public static final String SAFE_PREFIX = "&&&START&&&";

    public static String removeSafePrefixAndGetRealBody(String body) {
        if (body != null && body.startsWith(SAFE_PREFIX)) {
            return body.substring(SAFE_PREFIX.length());
        }
        return body;
    }
}
