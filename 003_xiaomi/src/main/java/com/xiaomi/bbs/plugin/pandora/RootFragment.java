/*
 * Builds the plugin's main screen: a bottom tab bar, a ViewPager and a tab background image, with
 * the pager filled with three pages (home, board, user center) and the tab bar driven by a shared
 * MainFragmentConfigHelper. onAttach must run before onCreateView, because the stored Activity is
 * the context for the config helper, the pager items, the updater and the account check.
 * onCreateView registers the fragment as a login listener and onDestroyView removes it, so the two
 * calls stay paired. View creation also starts an update check, a background account check and the
 * config syncer.
 */
package com.xiaomi.bbs.plugin.pandora;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.xiaomi.bbs.activity.usercenter.NewUserCenterFragment;
import com.xiaomi.bbs.fragment.BaseFragment;
import com.xiaomi.bbs.fragment.MainFragmentConfigHelper;
import com.xiaomi.bbs.fragment.MainFragmentConfigSyncer;
import com.xiaomi.bbs.plugin.pandora.fragment.BoardFragment;
import com.xiaomi.bbs.plugin.pandora.fragment.HomeFragment;
import com.xiaomi.bbs.widget.tablayout.FragmentPagerItem;
import com.xiaomi.bbs.plugin.pandora.wdiget.tablayout.FragmentPagerItemAdapter;
import com.xiaomi.bbs.plugin.pandora.wdiget.tablayout.FragmentPagerItems;
import com.xiaomi.bbs.plugin.pandora.wdiget.tablayout.MainBottomTabLayout;
import com.xiaomi.bbs.util.AppUpdater;
import com.xiaomi.bbs.util.Constants;
import com.xiaomi.bbs.util.ImageUtil;
import com.xiaomi.bbs.util.ThreadPool;
import com.xiaomi.bbs.util.Utils;
import com.xiaomi.bbs.xmsf.account.LoginManager;

public class RootFragment extends Fragment implements LoginManager.AccountListener {

    private AppUpdater mAppUpdater;
    private MainBottomTabLayout mTabLayout;
    private ViewPager mViewPager;
    private ImageView mTabBg;
    private FragmentPagerItemAdapter mPagerAdapter;
    private View viewRoot;
    private Activity mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept so that onCreateView and the pool-thread runnable in checkSystemAccount have a
        // context even off the UI thread.
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewRoot = inflater.inflate(R.layout.activity_main, container, false);
        mTabLayout = (MainBottomTabLayout) viewRoot.findViewById(R.id.main_bottom_tab);
        mViewPager = (ViewPager) viewRoot.findViewById(R.id.tab_pager);
        mTabBg = (ImageView) viewRoot.findViewById(R.id.main_bottom_tab_bg);
        MainFragmentConfigHelper cfgHelper = MainFragmentConfigHelper.getInstance();
        // The helper must be initialised before setUpTabAndFragments and syncWorkers, because both
        // read from it (tab setup and background URL, then syncing).
        cfgHelper.init(mActivity);
        setUpTabAndFragments(cfgHelper);
        checkSystemAccount();
        // Each view creation adds the listener once, and onDestroyView removes it, so the manager
        // never holds a listener for a destroyed view.
        LoginManager.getInstance().addLoginListener(this);
        mAppUpdater = new AppUpdater(mActivity);
        mAppUpdater.checkUpdate(new AppUpdater.UpaterListener() {
            @Override
            public void update(boolean updated, String version) {
            }
        });
        // The syncer is bound to the same helper instance the tab layout was set up with, after
        // the tabs exist.
        syncWorkers(cfgHelper);
        getActivity().setTitle("pandora mode");
        return viewRoot;
    }

    @Override
    public void onDestroyView() {
        LoginManager.getInstance().removeLoginListener(this);
        super.onDestroyView();
    }

    private void syncWorkers(MainFragmentConfigHelper cfgHelper) {
        MainFragmentConfigSyncer.getInstance().bindCfgHelper(cfgHelper).exe();
    }

    private void setUpTabAndFragments(MainFragmentConfigHelper cfgHelper) {
        FragmentPagerItems items = new FragmentPagerItems(mActivity);
        items.add(FragmentPagerItem.of(getString(R.string.main_title_home), HomeFragment.class));
        items.add(FragmentPagerItem.of(getString(R.string.main_title_board), BoardFragment.class));
        items.add(FragmentPagerItem.of(getString(R.string.main_title_my), NewUserCenterFragment.class));

        // With three pages, a limit of 3 keeps every page alive, so switching tabs never recreates
        // a fragment.
        mViewPager.setOffscreenPageLimit(3);
        mPagerAdapter = new FragmentPagerItemAdapter(getChildFragmentManager(), items);
        mViewPager.setAdapter(mPagerAdapter);

        // The listener is given to the tab layout, not the pager; setup below links the two so
        // page changes reach it.
        mTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // instanceof is false for null, so pages that are not created yet or are not
                // BaseFragment get no selection callback.
                if (mPagerAdapter.getPage(position) instanceof BaseFragment) {
                    BaseFragment baseFragment = (BaseFragment) mPagerAdapter.getPage(position);
                    if (baseFragment != null) {
                        baseFragment.onPageSelected(position);
                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mTabLayout.setup(mViewPager, cfgHelper);
        // Universal Image Loader fetches the configured background URL asynchronously into the tab
        // background view.
        ImageLoader.getInstance().displayImage(cfgHelper.getBgUrl(), mTabBg, ImageUtil.mainTabOptions());
    }

    private void checkSystemAccount() {
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                LoginManager loginManager = LoginManager.getInstance();

                // The preference works as a one-way flag: it is set only after a non-empty token
                // is returned, and once it is true later runs skip the token lookup.
                if (loginManager.hasSystemAccount() &&
                        !Utils.Preference.getBooleanPref(mActivity, "pref_miui_account_available", false)) {
                    String authToken = loginManager.getSystemAccountAuthToken(Constants.Account.DEFAULT_SERVICE_ID);
                    if (!TextUtils.isEmpty(authToken)) {
                        Utils.Preference.setBooleanPref(mActivity, "pref_miui_account_available", true);
                    }
                }
            }
        });
    }

    /**
     * The position is the tab index; true shows the dot, while hideUnRead passes false for the
     * same index.
     */
    public void showUnread(int position) {
        mTabLayout.updatePointImage(true, position);
    }

    public void hideUnRead(int position) {
        mTabLayout.updatePointImage(false, position);
    }

    // Returns the index of the user central tab, or the last tab if none is found.
    public int getPosition(Fragment fragment) {
        // With pages home, board, user center the loop returns 2; if no page matches the last
        // index is returned, which is -1 for an empty adapter.
        int count = mPagerAdapter.getCount();
        for (int i = 0; i < count; i++) {
            Fragment frag = mPagerAdapter.getItem(i);
            if (frag instanceof NewUserCenterFragment) {
                return i;
            }
        }
        return count - 1;
    }

    @Override
    public void onLogin(String userId, String serviceToken, String security) {

    }

    @Override
    public void onLogout() {

    }

    @Override
    public void onInvalidAuthonToken() {

    }
}
