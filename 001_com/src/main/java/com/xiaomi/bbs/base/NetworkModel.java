/*
 * Builds network calls for request beans and answers from the cache when the device is offline.
 * Online, createCall clones the request into a NetworkCall and carries over the next-page URL of
 * the previous call held in currentCall; the base class then queues and runs it. Offline,
 * createCall returns null, so nothing is queued. A request without caching gets an immediate
 * network error. Any other request reads BBSCache by its cache key and reports the outcome through
 * the callback.
 */
package com.xiaomi.bbs.base;

import android.support.annotation.NonNull;

import com.xiaomi.bbs.base.cache.BBSCache;
import com.xiaomi.bbs.base.cache.OnCacheListener;
import com.xiaomi.bbs.qanda.util.GsonUtil;
import com.xiaomi.bbs.qanda.util.NetWorkStatusManager;
import com.xiaomi.bbs.util.StringUtils;

import java.io.UnsupportedEncodingException;

/**
 * 正常网络请求Model
 */
public class NetworkModel<R extends BBSBaseResult> extends AbstractBBSModel<NetworkRequestBean, R> {

    /**
     * Last call built while online; its mNextPageUrl seeds the next call, so list paging continues
     * across separate execute calls.
     */
    private NetworkCall currentCall;

    public NetworkModel(@NonNull Class<R> dataClass) {
        super(dataClass);
    }

    @Override
    protected ICall createCall(final NetworkRequestBean entity, final ICallback<NetworkRequestBean, R> callback) {
        NetworkCall networkCall = null;
        boolean isConnected = NetWorkStatusManager.getInstance().isNetworkConnected();
        if (isConnected) {
            String nextPageUrl = "";
            // 保留上一次请求的下一页地址，传给新的请求
            if (currentCall != null) {
                nextPageUrl = currentCall.mNextPageUrl;
            }
            // The entity is cloned so later changes to the caller's bean do not alter the request
            // this call sends.
            currentCall = (NetworkCall) new NetworkCall<NetworkRequestBean, R>(entity.clone(), mDataClass, callback);
            currentCall.mNextPageUrl = nextPageUrl;
            networkCall = currentCall;
        } else {
            // Offline with caching off, the error goes out at once with the last flag false, and
            // null is returned, so the base class queues nothing.
            if (entity.isNotShouldCache()) {
                callback.onError(entity, ResponseStatusCode.NETWORK_ERROR, ResponseStatusCode.getDescByXErrorCode(ResponseStatusCode.NETWORK_ERROR), false);
            } else {
                BBSCache.getInstance().get(entity.getCacheKey(), new OnCacheListener() {
                    @Override
                    public Object onParse(byte[] bytes) {
                        return parseBytes(bytes);
                    }

                    @Override
                    public void onResponse(Object response, boolean isCache) {
                        handleCachedResponse((String) response, isCache);
                    }

                    @Override
                    public void onCached(boolean isCache) {
                        if (isCache) {
                            callback.onStart(entity, true);
                        }
                    }

                    public String parseBytes(byte[] bytes) {
                        return decodeUtf8(bytes, entity, callback);
                    }

                    public void handleCachedResponse(String response, boolean isCache) {
                        // Non-empty cached text goes to list requests as the raw string and to
                        // other requests as a parsed result marked as from cache. Empty text
                        // becomes DATA_PARSED_ERROR, or NETWORK_ERROR if the device is still
                        // offline.
                        if (StringUtils.notEmpty(response)) {
                            if (entity.isListRequest()) {
                                callback.onSuccessListFromCache(entity, response);
                            } else {
                                callback.onSuccess(entity, parseCachedResult(response, entity, callback));
                            }
                        } else {
                            int statusCode = ResponseStatusCode.DATA_PARSED_ERROR;
                            if (NetWorkStatusManager.getInstance().isNotNetworkConnected()) {
                                statusCode = ResponseStatusCode.NETWORK_ERROR;
                            }
                            callback.onError(entity, statusCode, ResponseStatusCode.getDescByXErrorCode(statusCode), true);
                        }
                    }
                });

            }
        }
        return networkCall;
    }

    /**
     * Decodes cached bytes as UTF-8; if the charset is refused, it logs and returns null, which
     * handleCachedResponse treats as empty.
     */
    private String decodeUtf8(byte[] bytes, NetworkRequestBean entity, ICallback<NetworkRequestBean, R> callback) {
        String strcontent = null;
        try {
            strcontent = new String(bytes, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return strcontent;
    }

    /**
     * Parses cached JSON with the callback's own parser or with Gson into mDataClass, then sets
     * isFromCache; empty input gives null.
     */
    private R parseCachedResult(String response, NetworkRequestBean entity, ICallback<NetworkRequestBean, R> callback) {
        R result = null;
        if (StringUtils.isEmpty(response)) {
            return null;
        }
        if (callback.isParseSelf()) {
            result = callback.parse(entity, response);
            result.isFromCache = true;
        } else {
            result = (R) GsonUtil.gsonResolve(response, mDataClass);
            if (result != null) {
                result.isFromCache = true;
            }
        }
        return result;
    }

}
