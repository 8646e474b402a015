/*
 * Runs one NetworkRequestBean as a Volley request and reports the outcome to a weakly referenced
 * callback. execute moves the call from READY to EXECUTING, notifies onStart and builds a
 * BBSRequest from the bean's URL, headers, cookies and params. The response listeners then set
 * DONE or ERROR and forward success, list success or error. For list responses, the Link header
 * becomes the next-page URL used by non-refresh list requests. execute, cancel and the enqueue
 * step coordinate through the call's own lock.
 */
package com.xiaomi.bbs.base;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.xiaomi.bbs.base.asynctask.MessageSequenceId;
import com.xiaomi.bbs.base.asynctask.TasksManager;
import com.xiaomi.bbs.qanda.qandalist.QandABaseResult;
import com.xiaomi.bbs.util.StringUtils;
import com.xiaomi.bbs.qanda.util.UriUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class NetworkCall<T extends NetworkRequestBean, R extends BBSBaseResult> extends BBSBaseCall<T, R> {

  /**
   * Remote authority plus the last Link path, or empty when the server sent none.
   */
  public String mNextPageUrl;
  /**
   * Every notification goes through this reference and is skipped when it no longer yields a
   * callback.
   */
  public WeakReference<ICallback<T, R>> mCallbackReference;
  private ResponseListener<R> mResponseListener = new ResponseListener<R>() {

    @Override
    public void onResponse(int errorCode, R resultBean) {
      handleResponse(errorCode, resultBean);
    }

    @Override
    public void onResponseList(int errorCode, String jsonStr, String nextLink) {
      handleResponseList(errorCode, jsonStr, nextLink);
    }

    // A null result, as from a custom parse returning null, is reported as code -2; otherwise the
    // X-Error-Code decides between error and success.
    public void handleResponse(int errorCode, R resultBean) {
      if (resultBean == null) {
        mCurrentStatus = Status.ERROR;
        if (mCallbackReference != null && mCallbackReference.get() != null) {
          mCallbackReference.get().onError(mRequestBean, -2,
                                           ResponseStatusCode.getDescByXErrorCode(-2), false);
        }

      } else if (!isSuccessfulResponse(errorCode)) {
        mCurrentStatus = Status.ERROR;
        if (mCallbackReference != null && mCallbackReference.get() != null) {
          mCallbackReference.get().onError(mRequestBean, errorCode, ResponseStatusCode.getDescByXErrorCode(errorCode), false);
        }
      } else {
        // Network results are marked as not cached before the callback sees them.
        resultBean.isFromCache = false;
        mCurrentStatus = Status.DONE;
        if (mRequestBean.getPathKey().equals("Path2/Q_AND_A_LIST")) {
          QandABaseResult result =  (QandABaseResult)resultBean;
        }
        if (mCallbackReference != null && mCallbackReference.get() != null) {
          mCallbackReference.get().onSuccess(mRequestBean, resultBean);
        }
      }
    }

    // List responses are not parsed: empty text is code -2; otherwise the raw JSON and the
    // resolved next-page URL go to onSuccessList.
    public void handleResponseList(int errorCode, String jsonStr, String nextLink) {
      if (StringUtils.isEmpty(jsonStr)) {
        mCurrentStatus = Status.ERROR;
        if (mCallbackReference != null && mCallbackReference.get() != null) {
          mCallbackReference.get().onError(mRequestBean, -2,
                                           ResponseStatusCode.getDescByXErrorCode(-2), false);
        }

      } else {
        if (isSuccessfulResponse(errorCode)) {
          mCurrentStatus = Status.DONE;
          setNextPageUrl(nextLink);
          if (mCallbackReference != null && mCallbackReference.get() != null) {
            mCallbackReference.get().onSuccessList(mRequestBean, jsonStr, mNextPageUrl);
          }
        } else {
          mCurrentStatus = Status.ERROR;
          if (mCallbackReference != null && mCallbackReference.get() != null) {
            mCallbackReference.get().onError(mRequestBean, errorCode, ResponseStatusCode.getDescByXErrorCode(errorCode), false);
          }
        }

      }

    }
  };

  /**
   * Any Volley failure, including delivery exceptions rerouted by BBSRequest, is reported as code
   * -3, which the presenter shows as a network error.
   */
  private Response.ErrorListener mErrorListener = new Response.ErrorListener() {
    @Override
    public void onErrorResponse(VolleyError error) {
      try {
        mCurrentStatus = Status.ERROR;
        if (mCallbackReference != null && mCallbackReference.get() != null) {
          mCallbackReference.get().onError(mRequestBean, -3,
                                           ResponseStatusCode.getDescByXErrorCode(-3), false);
        }

      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  };
  /**
   * Tags the Volley request and identifies the task that cancel removes.
   */
  private MessageSequenceId mSequenceId;

  public NetworkCall(@NonNull T request, @NonNull Class<R> dataClass, ICallback<T, R> callback) {
    super(request, dataClass, new WeakReference<>(callback).get());
    mCallbackReference = new WeakReference<ICallback<T, R>>(callback);
    mSequenceId = MessageSequenceId.gen();
  }

  @Override
  public void execute() {
    // Only a READY call runs, so a second execute or one after cancel returns at once; onStart is
    // called under the lock before the status changes, and its return value is ignored.
    synchronized (this) {
      if (!isReady()) {
        return;
      }
      if (mCallbackReference != null && mCallbackReference.get() != null) {
        mCallbackReference.get().onStart(mRequestBean, false);
      }
      mCurrentStatus = Status.EXECUTING;

    }
    // Sent outside the lock, so a cancel can come in between; sendRequest checks again before
    // enqueueing.
    sendRequest();
  }

  @Override
  public void cancel() {
    synchronized (this) {
      // Only an executing call can be canceled; a call still READY or already finished is left as
      // it is and gets no onCancel.
      if (isExecuted() && mSequenceId != null) {
        mCurrentStatus = Status.CANCELED;
        cancelQueuedTask();
        if (mCallbackReference != null && mCallbackReference.get() != null) {
          mCallbackReference.get().onCancel(mRequestBean);
        }

      }
    }
  }

  private void sendRequest() {
    String url = resolveUrl();
    // An empty resolved URL, such as a next page when no Link was received, means no request is
    // sent.
    if (!StringUtils.isEmpty(url)) {
      BBSRequest<R> request = new BBSRequest<R>(mRequestBean.getRequestMethod(), url, mDataClass, mResponseListener, mErrorListener) {

        @Override
        public int getRequestTimeout() {
          return mRequestBean.getRequestTimeout();
        }

        @Override
        public int getRetryCount() {
          return mRequestBean.getRetryCount();
        }

        @Override
        protected R parse(String result) throws Exception {
          // Lets the callback replace Gson parsing; only non-list responses reach parse.
          if (mCallbackReference != null && mCallbackReference.get() != null && mCallbackReference.get().isParseSelf()) {
            return mCallbackReference.get().parse(mRequestBean, result);
          }
          return super.parse(result);
        }
      };
      // 添加header和cookie
      if (mRequestBean.getHeaders() != null && !mRequestBean.getHeaders().isEmpty()) {
        request.setHeaderList(mRequestBean.getHeaders());
      }
      if (mRequestBean.getCookie() != null && !mRequestBean.getCookie().isEmpty()) {
        request.addCookie(mRequestBean.getCookie());
      }

      // 处理首页和刷新、url提交数据
      Map<String, String> params = mRequestBean.getParams();
      // Params go into the request map only on a refresh or on a list request with its own URL;
      // next-page requests send no extra params.
      if (params != null && !params.isEmpty()
          && (mRequestBean.isRefresh() || mRequestBean.isListRequest() && mRequestBean.isUseSelfListUrl())) {
        request.addParam(params);
      }
      // 设置标签
      request.setTag(mSequenceId);
      request.setNeedCacheRequest(mRequestBean.isShouldCache());
      request.setIsListRequest(mRequestBean.isListRequest());

      // Checked before and again inside the lock, so a cancel completed in between prevents the
      // enqueue.
      if (!isCanceled()) {
        synchronized (this) {
          if (!isCanceled()) {
            RequestQueueManager.getInstance().sendBBSRequest(request);
          }
        }
      }
    }
  }

  private String resolveUrl() {
    String url;
    // A list request that is neither a refresh nor using its own URL takes mNextPageUrl; any other
    // GET uses the bean URL with params appended, e.g. /list with {page=1} gives /list?page=1.
    if (mRequestBean.isListRequest() && !mRequestBean.isRefresh() && !mRequestBean.isUseSelfListUrl()) {
      url = mNextPageUrl;
    } else {
      url = mRequestBean.getUrl();
      if (mRequestBean.getRequestMethod() == Request.Method.GET) {
        Map<String, String> params = new HashMap<>();
        params.putAll(mRequestBean.getParams());
        url = appendParams(mRequestBean.getUrl(), params);
      }
    }
    return url;
  }

  // 设置下次要查询的链接
  private void setNextPageUrl(String serverNeice) {
    if (StringUtils.notEmpty(serverNeice)) {
      // A Link path such as /next?p=2 is prefixed with the remote authority; an empty one clears
      // the URL, which ends paging.
      mNextPageUrl = UriUtil.getRemoteAuthority() + serverNeice;
    } else {
      mNextPageUrl = "";
    }
  }

  private String appendParams(String url, Map<String, String> params) {
    if (params != null && !params.isEmpty()) {
      // Uri.Builder encodes each key and value; iteration order of the map decides the parameter
      // order.
      Uri.Builder builder = Uri.parse(url).buildUpon();
      Set<Map.Entry<String, String>> entries = params.entrySet();
      for (Map.Entry<String, String> entry : entries) {
        builder.appendQueryParameter(entry.getKey(), entry.getValue()).build();
      }
      url = builder.build().toString();
    }

    return url;
  }

  private void cancelQueuedTask() {
    TasksManager.getInst().cancelTask(mSequenceId);
  }

  private boolean isSuccessfulResponse(int xErrorCode) {
    return ResponseStatusCode.isSuccessfulRequest(xErrorCode);
  }

}
