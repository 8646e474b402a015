/*
 * Contract for a view that follows a ViewPager's page changes: it binds to a pager, selects pages
 * and refreshes when data changes.
 */
package com.xiaomi.bbs.widget.indicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
    void setViewPager(ViewPager view);

    void setViewPager(ViewPager view, int initialPosition);

    void setCurrentItem(int item);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    void notifyDataSetChanged();

}
