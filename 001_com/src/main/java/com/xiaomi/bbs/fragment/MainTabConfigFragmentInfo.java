package com.xiaomi.bbs.fragment;

import android.support.v4.app.Fragment;

/**
 * One page of the main screen or of the home tab's top bar: its title and the fragment class
 * that shows it.
 */
public class MainTabConfigFragmentInfo {
    public String mName;
    public Class<? extends Fragment> mFragmentClz;

    /**
     * The helper passes classes it loaded by name and checked to be Fragments.
     */
    public MainTabConfigFragmentInfo(String name, Class<? extends Fragment> fragmentClz) {
        mName = name;
        mFragmentClz = fragmentClz;
    }
}
