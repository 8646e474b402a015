/*
 * Request bean whose isShouldCache and getCacheKey ignore the shouldCache flag: every instance
 * reports caching and gets a key from its URL. It starts with no prompt.
 */
package com.xiaomi.bbs.base;

import android.support.annotation.NonNull;

import com.xiaomi.bbs.qanda.util.MD5Utils;

public class NetworkRequestBeanWithCache extends NetworkRequestBean {

    protected NetworkRequestBeanWithCache(String pathKey) {

        super(pathKey);
        setPromptType(PromptType.None);
    }

    public static NetworkRequestBeanWithCache create(@NonNull String pathKey) {

        NetworkRequestBeanWithCache requestBean = new NetworkRequestBeanWithCache(pathKey);
        requestBean.setUrlRequestType(0x01);
        return requestBean;
    }

    @Override
    public boolean isShouldCache() {

        return true;
    }

    @Override
    public String getCacheKey() {

        // The key comes from the URL as in the base class, but without the check that returns null
        // when caching is off.
        String url = new StringBuilder(mUrl).toString();
        String md5 = null;

        try {
            md5 = MD5Utils.toUTF8MD5(url);
        } catch (Exception e) {
            md5 = MD5Utils.toMD5(mUrl);
        }
        return md5;
    }

}
