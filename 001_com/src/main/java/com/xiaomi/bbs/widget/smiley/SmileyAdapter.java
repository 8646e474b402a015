/*
 * Serves a fixed list of page views to a ViewPager, adding each page to the container when the
 * pager asks for it and removing it when the pager lets it go, while the list itself keeps every
 * page.
 */
package com.xiaomi.bbs.widget.smiley;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of a SmileyPicker, in order, and the smiley items its loaded pages hold.
 */
public class SmileyAdapter extends PagerAdapter {

    /**
     * Pages stay here while the pager shows them, so each one is built once and reused.
     */
    private final List<View> mPages = new ArrayList<View>();
    /**
     * Filled by the pages as they build their items; cleared along with the pages.
     */
    private final List<SmileyItem> mSmileyCaches = new ArrayList<SmileyItem>();

    public void addView(View page) {
        mPages.add(page);
        // Tells the pager at once, so a newly added page can be shown.
        notifyDataSetChanged();
    }

    public View getPage(int position) {
        return mPages.get(position);
    }

    /** Drops every page and cached item; the caller tells the pager with notifyDataSetChanged. */
    public void clearAllPages() {
        mPages.clear();
        mSmileyCaches.clear();
    }

    public List<SmileyItem> getSmileyCaches() {
        return mSmileyCaches;
    }

    @Override
    public int getCount() {
        return mPages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = mPages.get(position);
        // A view can have only one parent, so a page still attached to a container is detached
        // before it is added again.
        if (page.getParent() != null) {
            ((ViewGroup) page.getParent()).removeView(page);
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        int index = mPages.indexOf(object);
        // Pages no longer in the list are reported as POSITION_NONE, so after clearAllPages and
        // notifyDataSetChanged the pager drops them; kept pages report their list index.
        return index < 0 ? POSITION_NONE : index;
    }
}
