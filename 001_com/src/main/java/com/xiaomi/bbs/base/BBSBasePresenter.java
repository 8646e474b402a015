/*
 * Base presenter that turns request callbacks into view updates. Its mCallback is handed to
 * whatever runs the request, and each event goes to a private handler. Each handler first drops
 * the event when the view is null or destroyed, and most also require a NetworkRequestBean.
 * Handlers show or hide progress, cache successful results in BBSCache, report errors to the view
 * and call overridable hooks. One flag shared by the handlers limits the progress indicator to the
 * first load.
 */
package com.xiaomi.bbs.base;

import com.xiaomi.bbs.base.cache.BBSCache;
import com.xiaomi.bbs.qanda.util.GsonUtil;
import com.xiaomi.bbs.qanda.util.UiUtil;

public abstract class BBSBasePresenter<T extends IBBSView> {

  protected T mView;
  /**
   * Starts true and is cleared by every success handler, so progress is shown only before the
   * first successful response; errors and cancels leave it set.
   */
  private boolean mShowProgressOnNext = true;

  public BBSBasePresenter(T view) {
    this.mView = view;
  }

  /**
   * Public so the request runner can be given it; parsing questions are delegated to the
   * presenter's own isParseSelf and parse.
   */
  public ICallback<IRequest, BBSBaseResult> mCallback = new BBSBaseCallback<IRequest, BBSBaseResult>() {

    @Override
    public boolean isParseSelf() {
      return BBSBasePresenter.this.isParseSelf();
    }

    @Override
    public BBSBaseResult parse(IRequest requestBean, String content) {
      return BBSBasePresenter.this.parse(requestBean, content);
    }

    @Override
    public boolean onStart(IRequest requestBean, boolean fromCache) {
      return handleStart(requestBean, fromCache);
    }

    @Override
    public void onSuccess(IRequest requestBean, BBSBaseResult bbsBaseResult) {
      handleSuccess(requestBean, bbsBaseResult);
    }

    @Override
    public void onSuccessList(IRequest requestBean, String jsonStr, String bbsNextPageUrl) {
      handleSuccessList(requestBean, jsonStr, bbsNextPageUrl);
    }

    @Override
    public void onSuccessListFromCache(IRequest requestBean, String jsonStr) {
      handleSuccessListFromCache(requestBean, jsonStr);
    }

    @Override
    public void onError(IRequest requestBean, int responseCode, String errorDesc, boolean isParseError) {
      handleError(requestBean, responseCode, errorDesc, isParseError);
    }

    @Override
    public void onCancel(IRequest requestBean) {
      handleCancel(requestBean);
    }
  };

  /**
   * Returns false only when the view is gone, telling the caller the start was not handled; a
   * request that is not a NetworkRequestBean still counts as handled but shows no progress.
   */
  private boolean handleStart(IRequest requestBean, boolean fromCache) {
    boolean handled = true;
    if (mView == null || mView.isDestroy()) {
      handled = false;
    } else {
      if (requestBean instanceof NetworkRequestBean) {
        NetworkRequestBean bean = (NetworkRequestBean) requestBean;
        if (mView.needProgress(bean.getPathKey(), bean.isRefresh())) {
          if (mShowProgressOnNext) {
            mView.showProgress(bean.getPathKey());
          }
        }
      }
    }
    return handled;
  }

  private void handleSuccess(IRequest requestBean, BBSBaseResult bbsBaseResult) {
    if (mView == null || mView.isDestroy() || !(requestBean instanceof NetworkRequestBean)) {
      return;
    }

    mView.openBusinessPage();

    NetworkRequestBean bean = (NetworkRequestBean) requestBean;
    onRequestSuccess(bean, bbsBaseResult);

    // The subclass has already seen the result; it is cached as JSON re-serialized with Gson under
    // the bean's cache key, and a null result is not cached.
    if (bean.isShouldCache() && bbsBaseResult != null) {
      BBSCache.getInstance().put(bean.getCacheKey(), GsonUtil.toJson(bbsBaseResult).getBytes());
    }
    if (mView.needProgress(bean.getPathKey(), bean.isRefresh())) {
      mView.hideProgress(bean.getPathKey());
    }
    mShowProgressOnNext = false;
  }

  protected abstract void onRequestSuccess(NetworkRequestBean requestBean, BBSBaseResult bbsBaseResult);

  private void handleSuccessList(IRequest requestBean, String jsonStr, String bbsNextPageUrl) {
    if (mView == null || mView.isDestroy() || !(requestBean instanceof NetworkRequestBean)) {
      return;
    }

    mView.openBusinessPage();

    NetworkRequestBean bean = (NetworkRequestBean) requestBean;
    // Only a refresh with non-empty JSON replaces the cached list, so later pages never overwrite
    // it; the raw response text is stored as is.
    if (bean.isRefresh() && bean.isShouldCache() && !jsonStr.isEmpty()) {
      BBSCache.getInstance().put(bean.getCacheKey(), jsonStr.getBytes());
    }
    onRequestListSuccess(bean, jsonStr, bbsNextPageUrl);
    if (mView.needProgress(bean.getPathKey(), bean.isRefresh())) {
      // Unlike the other handlers, this hides progress only while the first-load flag is still
      // set.
      if (mShowProgressOnNext) {
        mView.hideProgress(bean.getPathKey());
      }
    }
    mShowProgressOnNext = false;
  }

  protected void onRequestListSuccess(NetworkRequestBean bean, String content, String nextUrl) {

  }

  private void handleSuccessListFromCache(IRequest requestBean, String jsonStr) {
    if (mView == null || mView.isDestroy() || !(requestBean instanceof NetworkRequestBean)) {
      return;
    }

    mView.openBusinessPage();

    NetworkRequestBean bean = (NetworkRequestBean) requestBean;
    // Cached lists carry no next-page link, so an empty one is passed.
    onRequestListSuccess(bean, jsonStr, "");
    if (mView.needProgress(bean.getPathKey(), bean.isRefresh())) {
      mView.hideProgress(bean.getPathKey());
    }
    mShowProgressOnNext = false;
  }

  private void handleError(IRequest requestBean, int responseCode, String errorDesc, boolean isParseError) {
    if (mView == null || mView.isDestroy() || !(requestBean instanceof NetworkRequestBean)) {
      return;
    }

    NetworkRequestBean bean = (NetworkRequestBean) requestBean;
    // The subclass hook runs before the error page, progress and toast updates.
    onError(bean.getPathKey(), responseCode, errorDesc, isParseError);
    if (bean.isShowErrorPage()) {
      // -3: network failure
      if (responseCode == -3) {
        mView.networkError(bean.getPathKey(), errorDesc);
      } else {
        // Any other code, such as the -2 NetworkCall sends for a null result or empty list body,
        // is shown as a data error.
        mView.dataParseError(bean.getPathKey(), errorDesc);
      }
    }
    if (mView.needProgress(bean.getPathKey(), bean.isRefresh())) {
      mView.hideProgress(bean.getPathKey());
    }
    // Off by default; subclasses return true per path key to also toast the error text.
    if (isShowWarningToast(bean.getPathKey())) {
      UiUtil.showToast(errorDesc);
    }
  }

  protected void onError(String pathKey, int responseCode, String errorDesc, boolean isParseError) {

  }

  protected boolean isShowWarningToast(String pathKey) {
    return false;
  }

  private void handleCancel(IRequest requestBean) {
    if (mView == null || mView.isDestroy()) {
      return;
    }
    if (requestBean instanceof NetworkRequestBean) {
      NetworkRequestBean bean = (NetworkRequestBean) requestBean;
      if (mView.needProgress(bean.getPathKey(), bean.isRefresh())) {
        mView.hideProgress(bean.getPathKey());
      }
    }
    // The hook runs even when the request is not a NetworkRequestBean.
    onCancel(requestBean);
  }

  /**
   * Return true and override parse to replace the default Gson parsing of non-list responses.
   */
  protected boolean isParseSelf() {
    return false;
  }

  protected BBSBaseResult parse(IRequest request, String content) {
    return null;
  }

  public abstract void onDestroy();

  public void onCancel(IRequest requestBean) {

  }
}
