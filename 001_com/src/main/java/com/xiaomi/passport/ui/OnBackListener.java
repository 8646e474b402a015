package com.xiaomi.passport.ui;

/** A page that handles the back key itself. */
public interface OnBackListener {
    /** True when the page took the back key. */
    boolean onBackPressed();
}
