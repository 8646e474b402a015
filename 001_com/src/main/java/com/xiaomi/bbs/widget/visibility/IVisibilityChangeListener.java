/*
 * Callback pair for reporting when a view becomes visible or invisible.
 */
package com.xiaomi.bbs.widget.visibility;

public interface IVisibilityChangeListener {
    void onViewVisible();
    void onViewInvisible();
}
