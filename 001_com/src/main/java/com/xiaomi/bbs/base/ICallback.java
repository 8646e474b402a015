/*
 * Events a call reports for one request, plus an optional custom parser.
 */
package com.xiaomi.bbs.base;

public interface ICallback<T, R> {

  boolean onStart(T requestBean, boolean fromCache); // 如果onStart处理，返回true，否则返回false

  void onSuccess(T requestBean, R result);

  void onSuccessList(T requestBean, String jsonStr, String bbsNextPageUrl);

  /**
   * Unlike onSuccessList, this carries no next-page link.
   */
  void onSuccessListFromCache(T requestBean, String jsonStr);

  void onError(T requestBean, int responseCode, String errorDesc, boolean isParseError);

  void onCancel(T requestBean);

  // 结果自己解析
  boolean isParseSelf();

  /**
   * NetworkCall uses it only when isParseSelf returns true.
   */
  R parse(T requestBean, String content);
}
