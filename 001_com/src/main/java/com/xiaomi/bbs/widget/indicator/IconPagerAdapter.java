package com.xiaomi.bbs.widget.indicator;

/**
 * Interface for a PagerAdapter to provide icons.
 */
public interface IconPagerAdapter {
    int getCount();

    /**
     * Returns a drawable resource id for the page at index, which runs from 0 to getCount() minus
     * 1.
     */
    int getIconResId(int index);
}
