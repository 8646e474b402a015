/*
 * Pages a fixed list of already created question fragments, one per tab, taking each page title
 * from FragmentTypeManager by position.
 */
package com.xiaomi.bbs.qanda.qandalist;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class QAndAFragmentPagerAdapter extends FragmentPagerAdapter {

    private List<QAndAFragment> fragments = new ArrayList<>();
    private Context context;

    public QAndAFragmentPagerAdapter(Context context, FragmentManager fm, List<QAndAFragment> fragments) {
        super(fm);
        this.context = context;
        this.fragments = fragments;
    }

    @Override
    public QAndAFragment getItem(int position) {
        // Out-of-range positions or a null list give null instead of throwing.
        if(fragments != null && position >= 0 && position < fragments.size()){
            return fragments.get(position);
        }else{
            return null;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    /**
     * Left empty without calling super, so a page scrolled out of range keeps its fragment
     * attached instead of having it detached.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    @Override
    public int getCount() {
        return fragments != null ? fragments.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return FragmentTypeManager.getInstance(context).getTitleByIndex(position);
    }
}
