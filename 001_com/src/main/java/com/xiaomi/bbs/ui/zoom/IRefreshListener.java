/*
 * Declares two parameterless callbacks, refresh and loadMore, for implementers to supply.
 */
package com.xiaomi.bbs.ui.zoom;

public interface IRefreshListener {

    void refresh();

    void loadMore();
}
