/*
 * View contract adding load-more footer states for paged lists.
 */
package com.xiaomi.bbs.base;

public interface IBBSListView extends IBBSView {
  void setAsLoadMore();

  void setAsNoMore();

  void onListNoMoreDataReached();

  void displayLoadMoreView();

  void refreshLoadMoreText();
}
