/*
 * Supplies the main pager's fragments and tab titles straight from a caller-owned list of
 * descriptors, one page per entry.
 */
package com.xiaomi.bbs.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.xiaomi.bbs.widget.FragmentDesc;

import java.util.ArrayList;

public class MainPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<FragmentDesc> fragmentDescs;

    public MainPagerAdapter(FragmentManager fm, ArrayList<FragmentDesc> fragmentDescs) {
        super(fm);
        // Keeps the caller's list itself, so changes to it show in getCount and getItem. A null
        // list makes getCount throw.
        this.fragmentDescs = fragmentDescs;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return fragmentDescs.get(position).title;
    }

    @Override
    public int getCount() {
        return fragmentDescs.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentDescs.get(position).fragment;
    }
}
