/*
 * Hosts two list pages in a ViewPager with a tab strip: a news thread list and a gallery list,
 * both SimpleListFragment2 instances that differ only in the presenter attached to them. The title
 * bar's menu text opens the drafts list. Views are built on the first onResume; after that, every
 * resume and every page selection scrolls the current list to its top and asks its presenter to
 * reload.
 */
package com.xiaomi.bbs.activity.usercenter;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.BaseActivity;
import com.xiaomi.bbs.fragment.MyDraftListFragment;
import com.xiaomi.bbs.fragment.SimpleFragment;
import com.xiaomi.bbs.fragment.SimpleListFragment2;
import com.xiaomi.bbs.fragment.SimpleListFragmentPresenter;
import com.astuetz.PagerSlidingTabStrip;

public class NewsListFragment extends SimpleFragment {
    /**
     * Created on demand by the pager adapter's getItem and cached here, so later lookups return
     * the same instance.
     */
    SimpleListFragment2 newsListFragment;
    SimpleListFragment2 galleryListFragment;
    private View rootView;
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private NewsPagerAdapter pagerAdapter;

    @Override
    protected int getLayoutRes() {
        return R.layout.news_list_layout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle("动态");
        ((BaseActivity) getActivity()).canSlideFinish(false);
        // The menu text view is looked up in the activity's layout, not in this fragment's view.
        TextView tv = (TextView) getActivity().findViewById(R.id.title_bar_menu_tv);
        tv.setText("草稿");
        tv.setVisibility(View.VISIBLE);
        tv.setOnClickListener(NewsListClickListener.create(this));
    }

    /**
     * Opens the drafts list from the clicked view.
     */
    static void handleClick(NewsListFragment fragment, View v) {
        fragment.toFragment(v, MyDraftListFragment.class.getName());
    }

    @Override
    public void onResume() {
        super.onResume();
        // rootView is null only before the first resume, so the pager, adapter and tabs are built
        // once per fragment instance.
        if (rootView == null) {
            initViews();
            hideCover();
        }
        if (pagerAdapter != null) {
            // getItem returns the cached list fragment, so the reload targets the page currently
            // shown.
            Fragment fragment = pagerAdapter.getItem(viewPager.getCurrentItem());
            loadFragmentData(fragment);
        }
    }

    /**
     * Does nothing for other fragment types or a list without a presenter; otherwise scrolls to
     * the first row, if the list view exists, before reloading.
     */
    private void loadFragmentData(Fragment fragment) {
        if (fragment instanceof SimpleListFragment2) {
            SimpleListFragment2 list = (SimpleListFragment2) fragment;
            SimpleListFragmentPresenter presenter = list.getPresenter();
            if (presenter != null) {
                ListView listView = list.getListView();
                if (listView != null) {
                    listView.setSelection(0);
                }
                presenter.loadData();
            }
        }
    }

    private void initViews() {
        rootView = getRootView();
        viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);
        pagerAdapter = new NewsPagerAdapter(getChildFragmentManager(), getContext());
        // ViewPager raises any limit below 1 to 1, so the neighbouring page is still kept alive.
        viewPager.setOffscreenPageLimit(0);
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Fragment fragment = pagerAdapter.getItem(position);
                loadFragmentData(fragment);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The news list exists here only if getItem has already created it; otherwise the onResume
        // call right after initViews creates and loads the current page.
        if (newsListFragment != null) {
            SimpleListFragmentPresenter presenter = newsListFragment.getPresenter();
            if (presenter != null) {
                presenter.loadData();
            }
        }
    }

    /**
     * Page titles and the page count both come from the newsListTitle string array.
     */
    private class NewsPagerAdapter extends FragmentPagerAdapter {
        private String fragmentClassName = SimpleListFragment2.class.getName();
        private Context context;
        private String[] titles;

        NewsPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
            this.titles = NewsListFragment.this.getResources().getStringArray(R.array.newsListTitle);
        }

        /**
         * Creates each list lazily through Fragment.instantiate and attaches its presenter once,
         * at creation.
         */
        @Override
        public Fragment getItem(int position) {
            SimpleListFragment2 fragment = null;
            if (position == 0) {
                if (newsListFragment == null) {
                    newsListFragment = (SimpleListFragment2) Fragment.instantiate(context, fragmentClassName);
                    newsListFragment.setPresenter(new NewsThreadPresenter(context, newsListFragment));
                }
                fragment = newsListFragment;
            } else if (position == 1) {
                if (galleryListFragment == null) {
                    galleryListFragment = (SimpleListFragment2) Fragment.instantiate(context, fragmentClassName);
                    galleryListFragment.setPresenter(new GalleryListPresenter(context, galleryListFragment));
                }
                fragment = galleryListFragment;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }
    }
}
