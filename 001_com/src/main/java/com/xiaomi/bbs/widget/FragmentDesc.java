package com.xiaomi.bbs.widget;

import android.support.v4.app.Fragment;

/**
 * A tab page: the fragment shown and the title of its tab.
 */
public class FragmentDesc {
    /**
     * Public, set once by the constructor.
     */
    public Fragment fragment;
    public String title;

    public FragmentDesc(Fragment fragment, String title) {
        this.fragment = fragment;
        this.title = title;
    }
}
