package com.xiaomi.bbs.widget.tablayout;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * One page of a FragmentPagerItems list: its title and the fragment class that is built for it.
 */
public class FragmentPagerItem {

    private final CharSequence mTitle;
    private final String mClassName;
    private final Bundle mArgs;

    protected FragmentPagerItem(CharSequence title, String className, Bundle args) {
        mTitle = title;
        mClassName = className;
        mArgs = args;
    }

    public static FragmentPagerItem of(CharSequence title, Class<? extends Fragment> clazz) {
        // Pages made with this method start with empty arguments.
        return new FragmentPagerItem(title, clazz.getName(), new Bundle());
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    /** Builds a new fragment of the page's class with a copy of its arguments. */
    public Fragment instantiate(Context context, int position) {
        // Only the copy is handed over, so changes a fragment makes to its top-level arguments
        // never reach the stored ones or any later fragment.
        return Fragment.instantiate(context, mClassName, new Bundle(mArgs));
    }
}
