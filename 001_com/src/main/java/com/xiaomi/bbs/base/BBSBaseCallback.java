/*
 * No-op ICallback adapter, so callers override only the events they need. By default onStart
 * reports the event as handled, isParseSelf is false so the default Gson parsing applies, and
 * parse returns null.
 */
package com.xiaomi.bbs.base;

public class BBSBaseCallback<Request, Result> implements ICallback<Request, Result> {

  @Override
  public boolean onStart(Request requestBean, boolean fromCache) {
    return true;
  }

  @Override
  public void onSuccess(Request requestBean, Result bbsBaseResult) {

  }

  @Override
  public void onSuccessList(Request requestBean, String jsonStr, String bbsNextPageUrl) {

  }

  @Override
  public void onSuccessListFromCache(Request requestBean, String jsonStr) {

  }

  @Override
  public void onError(Request requestBean, int responseCode, String errorDesc, boolean isParseError) {

  }

  @Override
  public void onCancel(Request requestBean) {

  }

  @Override
  public boolean isParseSelf() {
    return false;
  }

  @Override
  public Result parse(Request requestBean, String content) {
    return null;
  }
}
