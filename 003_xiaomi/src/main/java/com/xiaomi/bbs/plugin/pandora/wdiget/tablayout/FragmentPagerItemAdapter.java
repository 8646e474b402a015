/*
 * Supplies a ViewPager with fragments built from a FragmentPagerItems list, each one instantiated
 * through its item with the list's context. Alongside the superclass's own bookkeeping, it keeps a
 * position-keyed map of weak references to the fragments currently attached. instantiateItem adds
 * an entry to that map and destroyItem removes it, so getPage can return the live fragment for a
 * position.
 */
package com.xiaomi.bbs.plugin.pandora.wdiget.tablayout;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.util.SparseArrayCompat;
import android.view.ViewGroup;

import com.xiaomi.bbs.widget.tablayout.FragmentPagerItem;

import java.lang.ref.WeakReference;

public class FragmentPagerItemAdapter extends FragmentStatePagerAdapter {

    private final FragmentPagerItems mPages;
    /**
     * The references are weak, so this map alone never keeps a fragment reachable. Its initial
     * capacity is the page count.
     */
    private final SparseArrayCompat<WeakReference<Fragment>> mHolder;


    public FragmentPagerItemAdapter(FragmentManager fragmentManager, FragmentPagerItems pages) {
        super(fragmentManager);
        mPages = pages;
        mHolder = new SparseArrayCompat<WeakReference<Fragment>>(pages.size());
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The entry is dropped before the superclass destroys the fragment, so getPage returns
        // null for this position instead of a stale fragment.
        mHolder.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return mPages.size();
    }

    public Fragment getItem(int position) {
        final FragmentPagerItem item = getPagerItem(position);
        // The superclass calls this when it has no fragment for the position, so each call returns
        // a new instance from that page's item.
        return item.instantiate(mPages.getContext(), position);
    }

    public Fragment getPage(int position) {
        final WeakReference<Fragment> ref = mHolder.get(position);
        // Returns null if the position was never instantiated, has been destroyed, or its fragment
        // has already been collected.
        return ref == null ? null : ref.get();
    }


    @Override
    public CharSequence getPageTitle(int position) {
        return getPagerItem(position).getTitle();
    }

    @Override
    public float getPageWidth(int position) {
        return super.getPageWidth(position);
    }

    /**
     * @param position the position in the adapter
     * @return the {@link FragmentPagerItem} for the given position
     */
    protected FragmentPagerItem getPagerItem(int position) {
        return mPages.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final Object fragment = super.instantiateItem(container, position);

        // The superclass may return a fragment it already holds or a freshly created one. Either
        // way, the one now in use is what gets recorded for getPage.
        if (fragment instanceof Fragment) {
            mHolder.put(position, new WeakReference<Fragment>((Fragment) fragment));
        }
        return fragment;
    }
}
