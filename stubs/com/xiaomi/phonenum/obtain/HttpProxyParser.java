/*
 * Stand-in for the phone-number SDK's HttpProxyParser (the vendor's SDK, which can't be had here),
 * a step of the carrier gateway's answer (see DataProxyParser).
 */
package com.xiaomi.phonenum.obtain;

public class HttpProxyParser extends DataProxyParser {
    public HttpProxyParser(EncryptHttpClient.HttpFactory httpFactory) {
        super(httpFactory);
    }
}
