package com.xiaomi.bbs.fragment;

/**
 * Screen callbacks for error, loading and refresh-complete states.
 */
public interface BaseScreenView {
    void showError();

    void hideError();

    void showLoading(boolean flag);

    void hideLoading(boolean flag);

    void refreshComplete();
}
