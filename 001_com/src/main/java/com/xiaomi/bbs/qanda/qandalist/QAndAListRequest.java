/*
 * Loads the question list page by page through the app's Volley queue and reports to a single
 * ResponseCallback. sendRequest either restarts at page one or moves to the next page, builds the
 * URL from the cond, page and size parameters, and queues a HeaderCaptureRequest. Successful pages
 * are appended to one LinkedList that is passed whole to onResponseSuccess, so the receiver sees
 * every page loaded since the last refresh. Call setRequestParams and setResponseCallback before
 * the first sendRequest; without a callback, results are still collected but nobody is told.
 */
package com.xiaomi.bbs.qanda.qandalist;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.qanda.api.ApiManager;
import com.xiaomi.bbs.qanda.util.NetWorkStatusManager;
import com.xiaomi.bbs.util.StringUtils;
import com.xiaomi.bbs.qanda.util.UriUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class QAndAListRequest {
    private RequestQueue queue;
    private ResponseCallback callback;

    /**
     * Mode of the latest sendRequest; the response and error listeners read it to decide whether
     * to clear the list and which indicator to reset.
     */
    private boolean isRefresh;
    /**
     * Cleared by the first empty or missing page and set again only by a successful refresh.
     */
    private boolean hasNext = true;

    private String nextPageLink;
    /**
     * URL of the request in flight, emptied once its response or error arrives.
     */
    private String lastRequestUrl;

    private Context context;

    private final static String PAGE_SIZE = "10";

    private LinkedList<QAndAInfoResult> items = new LinkedList<>();

    private Map<String, String> params = new HashMap<>();
    /**
     * One-based page counter: a refresh sets it to 1, and each load-more adds one before the URL
     * is built.
     */
    private int page;

    public QAndAListRequest(Context context) {
        this.context = context;
        queue = ((BbsApp) this.context.getApplicationContext()).getQueue();
    }

    public void setResponseCallback(ResponseCallback callback) {
        this.callback = callback;
    }

    public void setRequestParams(String type) {
        params.put("cond", type);
    }

    public void sendRequest(boolean isRefresh) {
        // Offline, nothing is sent and neither page nor isRefresh changes.
        if (NetWorkStatusManager.getInstance().isNotNetworkConnected()) {
            if (callback != null) {
                callback.onNetWorkNotAvailable();
            }
        } else {
            this.isRefresh = isRefresh;
            if(this.isRefresh){
                page = 1;
            }else{
                page += 1;
            }
            params.put("page", String.valueOf(page));
            params.put("size", PAGE_SIZE);

            String requestUrl = UriUtil.buildUri(ApiManager.getInstance().getPath("Path2/Q_AND_A_QUESTION_LIST"), new UriUtil.QueryBuilder(params).build()).toString();

            // A load-more whose URL equals the one still pending is dropped; refreshes are always
            // sent.
            if (requestUrl != null && requestUrl.equals(lastRequestUrl) && !this.isRefresh) {
                return;
            }

            lastRequestUrl = requestUrl;
            executeRequest();
        }
    }

    private void executeRequest() {
        HeaderCaptureRequest listenerRequest = new HeaderCaptureRequest(
                lastRequestUrl, null, new Response.Listener() {
            public void onResponse(Object response) {
                handleResponseBody((String) response);
            }

            public void handleResponseBody(String respBody) {
                lastRequestUrl = "";
                // An empty body produces no callback.
                if (StringUtils.isEmpty(respBody)) {
                    return;
                }
                try {
                    parseResponse(respBody);
                } catch (JsonParseException exception) {
                    exception.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                lastRequestUrl = "";
                // A failed load-more gives back its page number; for example, page 3 failing
                // returns the counter to 2, so the next attempt asks for 3 again. A counter at 1
                // is left as it is.
                if (!isRefresh && page > 1) {
                    page -= 1;
                }
                if (callback != null) {
                    callback.onResponseFail(error.getMessage(), isRefresh);
                }
            }
        });
        queue.add(listenerRequest);
    }

    public boolean hasNextPage() {
        return hasNext;
    }

    /**
     * Only a non-null result with data and code SUCCESS_CODE_FOR_GO reaches the callback; any
     * other code leaves items, hasNext and the callback untouched. For example, a refresh
     * returning ten items clears the list and sends those ten, a following page of four sends
     * fourteen, and an empty page then sends the same fourteen and turns hasNext off.
     */
    private void parseResponse(String respBody) throws JSONException, JsonSyntaxException {
        Gson gson = new Gson();
        QandABaseResult result = gson.fromJson(respBody, QandABaseResult.class);
        if (result != null && result.data != null) {
            if (result.code == QandABaseResult.SUCCESS_CODE_FOR_GO) {
                if (isRefresh) {
                    items.clear();
                    hasNext = true;
                }
                List<QAndAInfoResult> currentDataList = result.data.data;
                if (currentDataList == null || currentDataList.isEmpty()) {
                    hasNext = false;
                }
                if (currentDataList != null) {
                    items.addAll(currentDataList);
                }
                if (callback != null) {
                    callback.onResponseSuccess(items, isRefresh);
                }
            }
        }
    }

    /**
     * Returns the live accumulated list, not a copy.
     */
    public List<QAndAInfoResult> getData() {
        return items;
    }

    /**
     * Turns off Volley caching and records the Link header before the body is parsed.
     */
    private class HeaderCaptureRequest extends CookieRequest {

        public HeaderCaptureRequest(String url, Map<String, String> params,
                                    Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(url, params, listener, errorListener);
            setShouldCache(false);
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            parseLinkHeader(response.headers);
            return super.parseNetworkResponse(response);
        }

        /**
         * Drops every < and keeps what precedes the first >, so <abc>; rel=next yields abc; with
         * no Link header, nextPageLink becomes empty.
         */
        private void parseLinkHeader(Map<String, String> headers) {
            String linkHeader = "";

            String link = headers.get("Link");
            if (StringUtils.notEmpty(link)) {
                linkHeader = link.replace("<", "");
                linkHeader = linkHeader.substring(0, linkHeader.indexOf(">"));
            }
            nextPageLink = linkHeader;
        }
    }

    /**
     * Implemented by the list screen; success receives the full accumulated list, and both result
     * methods carry the isRefresh mode of the request.
     */
    public interface ResponseCallback {
        void onResponseSuccess(List<QAndAInfoResult> items, boolean isRefresh);

        void onResponseFail(String errorMessage, boolean isRefresh);

        void onNetWorkNotAvailable();
    }
}
