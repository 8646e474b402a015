/*
 * Hosts the home tab: a scrollable row of top tabs over a ViewPager whose pages are child
 * fragments built from MainFragmentConfigHelper's sub-fragment configs, plus a sign button and a
 * drop-down menu for post, search and scan. onCreateView runs initData, which reads the configs,
 * builds the pager adapter (which also fills subTabs), works out per-tab tip flags against stored
 * timestamps, loads the header config and builds the popup, and then initViews, which wires the
 * views to that state. Selecting a tab stores its timestamp, scrolls it into view and stops videos
 * when the new page is not a HomeFragment. Signing runs a SignTask whose returned rank decides
 * whether the sign button stays clickable.
 */
package com.xiaomi.bbs.activity.main.tabfragment.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.BbsNewsPublishActivity;
import com.xiaomi.bbs.activity.MainActivity;
import com.xiaomi.bbs.activity.UIHelper;
import com.xiaomi.bbs.adapter.BaseDataAdapter;
import com.xiaomi.bbs.entity.MainTabConfigItemInfo;
import com.xiaomi.bbs.fragment.BaseFragment;
import com.xiaomi.bbs.fragment.MainFragmentConfigHelper;
import com.xiaomi.bbs.fragment.MainTabConfigFragmentInfo;
import com.xiaomi.bbs.model.BaseMenuEntity;
import com.xiaomi.bbs.model.BbsUserInfoDetail;
import com.xiaomi.bbs.model.DispatchActionEntity;
import com.xiaomi.bbs.model.QiandaoApiManager;
import com.xiaomi.bbs.model.QiandaoSuccessInfo;
import com.xiaomi.bbs.model.SearchBarEntity;
import com.xiaomi.bbs.model.SignResult;
import com.xiaomi.bbs.util.AsyncTaskUtils;
import com.xiaomi.bbs.util.Coder;
import com.xiaomi.bbs.util.Device;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.util.TrackUtil;
import com.xiaomi.bbs.util.Utils;
import com.xiaomi.bbs.widget.tablayout.TopTabLayout;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class HomeTabFragment extends BaseFragment {

    private static final String LOG_TAG = "HomeTabFragment";
    private View rootView = null;
    private View tabContainer = null;
    private HorizontalScrollView tabScrollView;
    private TopTabLayout topTabLayout;
    private ViewPager viewPager = null;
    private HomeFragmentPagerAdapter pagerAdapter = null;

    /**
     * Tab configs of the main screen; only the first entry of type "home" feeds this fragment's
     * sub tabs.
     */
    private ArrayList<MainTabConfigItemInfo> tabConfigs = null;
    /**
     * Filled by HomeFragmentPagerAdapter's constructor, not by initData directly; initData and the
     * tab listener both read it by page position.
     */
    private ArrayList<MainTabConfigItemInfo.HomeSubTab> subTabs = null;
    /**
     * One entry per pager page; its mName keys both tabTipStates and the page argument bundles,
     * and its mFragmentClz is the page class.
     */
    private ArrayList<MainTabConfigFragmentInfo> subFragmentConfigs = null;
    private LayoutInflater layoutInflater;


    private SearchBarEntity searchBarEntity;
    private ImageView signButton;
    private ImageView hotMoreButton;
    /**
     * Created in initPopupMenu; stays null if that method returns early, which the more-button
     * listener checks for.
     */
    PopupWindow popupWindow;
    private ListView popupListView;
    private PopupMenuAdapter popupAdapter;

    private MainActivity mainActivity;
    /**
     * Tab name to whether the tab shows its tip; a LinkedHashMap so entries keep the page order
     * handed to TopTabLayout.setup.
     */
    private LinkedHashMap<String, Boolean> tabTipStates = null;
    /**
     * Scroll position as this fragment tracks it; only the tab-select listener changes it, so user
     * drags of the strip are not reflected here.
     */
    private int scrollOffset = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws if the host is not a MainActivity; startPost relies on this reference
        // for checkLogin and action dispatch.
        this.mainActivity = (MainActivity)context;
    }

    @Override
    public void onTabClicked() {
        // Both stay null until onCreateView has run; the tap reaches the current page only while
        // its fragment is still referenced.
        if( null != viewPager && null!= pagerAdapter ) {
            Fragment fragment  = pagerAdapter.getPageFragment(viewPager.getCurrentItem());
            if( null != fragment && fragment instanceof BaseFragment ) {
                ((BaseFragment)fragment).onTabClicked();
            }
        }
    }

    /**
     * On each selection: logs the tab, scrolls the strip so the tab is fully visible, stores its
     * timestamp so its tip stays off later, and stops videos when the new page is not a
     * HomeFragment.
     */
    private TopTabLayout.OnTabSelectedListener tabSelectedListener = new TopTabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelectListener(View view, int index) {
            if(null != subTabs && subTabs.size() >= index) {
                MainTabConfigItemInfo.HomeSubTab tmpTab = subTabs.get(index);
                TrackUtil.track2("m", "", tmpTab.subTabAction.log_code);
                int scrollWidth = tabScrollView.getWidth();
                // The tab's right edge is past the visible window's end, so scroll right by the
                // overflow. Example: offset 0, width 300, right 450 scrolls by 150 and leaves
                // offset 150, that is right minus width.
                if ( scrollOffset + scrollWidth < view.getRight()) {
                    tabScrollView.smoothScrollBy(view.getRight() - (scrollOffset + scrollWidth), 0);
                    scrollOffset = view.getRight() - (scrollWidth + scrollOffset) + scrollOffset;
                }
                // The tab's left edge is before the window's start, so scroll back and set the
                // offset to that edge. Example: offset 150, left 100 scrolls by -50 and leaves
                // offset 100.
                if (scrollOffset > view.getLeft()) {
                    tabScrollView.smoothScrollBy(view.getLeft() - scrollOffset, 0);
                    scrollOffset = scrollOffset + (view.getLeft() - scrollOffset);
                }

                // Same key and value format that initData compares on the next creation; once the
                // values match, that tab's tip flag stays false.
                Utils.Preference.setStringPref(getActivity().getApplicationContext(), "top_tips_" + tmpTab.name, String.valueOf(tmpTab.timeStemp));
                Fragment fragment = pagerAdapter.getPageFragment(index);
                if (!(fragment instanceof HomeFragment)) {
                    JCVideoPlayer.releaseAllVideos();
                }
            }
            // Runs outside the index check, so the selected tab view's icon is hidden whatever
            // state the list is in.
            View iconView = view.findViewById(android.R.id.icon);
            iconView.setVisibility(View.INVISIBLE);
        }
    };

    @Override
    public void onPageSelected(int position) {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.home_tab_layout, container, false);
        this.layoutInflater = inflater;
        // initData must come first: initViews hands pagerAdapter and tabTipStates to the pager and
        // tab layout, and initPopupMenu inside initData needs layoutInflater, which is set just
        // above.
        initData();
        initViews(rootView);
        return rootView;
    }

    private void initData()
    {
        this.tabConfigs = MainFragmentConfigHelper.getInstance().getTabConfigs();
        this.subFragmentConfigs = MainFragmentConfigHelper.getInstance().getSubFragment();
        // Building the adapter fills subTabs from tabConfigs; the loop below reads subTabs, so
        // this must stay ahead of it.
        pagerAdapter = new HomeFragmentPagerAdapter(getContext(), getChildFragmentManager());
        tabTipStates = new LinkedHashMap<>();
        // Null or empty configs leave tabTipStates empty, so no tab shows a tip.
        if (subFragmentConfigs != null && subFragmentConfigs.size() > 0) {
            tabTipStates.clear();
            // Pairs subFragmentConfigs and subTabs by index, so subTabs needs at least as many
            // entries or the get below throws.
            for (int i = 0; i < subFragmentConfigs.size(); i++) {
                tabTipStates.put(subFragmentConfigs.get(i).mName, false);
                String sharedPreTimestamp = Utils.Preference.getStringPref(getActivity().getApplicationContext(),
                        "top_tips_" + subFragmentConfigs.get(i).mName, "");
                String currentTimeStamp = String.valueOf(subTabs.get(i).timeStemp);
                // A tip shows when the config timestamp is not "0" and differs from the stored
                // one. Example: stored "1500" with config 1600 gives true; config 0 gives false
                // whatever is stored.
                if (!TextUtils.equals(currentTimeStamp, "0") && !TextUtils.equals(sharedPreTimestamp, currentTimeStamp)) {
                    tabTipStates.put(subFragmentConfigs.get(i).mName, true);
                }
            }
        }

        loadHomeConfig();
        initPopupMenu();
    }

    private void initViews(final View rootView) {
        tabContainer = rootView.findViewById(R.id.home_tab_layout);
        tabScrollView = (HorizontalScrollView)tabContainer.findViewById(R.id.horizontal_scroll_view);
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
            //在android 4.4以上需要加上状态栏高度的padding_top
            if( tabContainer.getPaddingTop() < Device.STATUS_BAR_HEIGHT) {
                LogUtil.d(LOG_TAG, "topPadding:" + tabContainer.getPaddingTop());
                // Replaces the top padding (other sides become 0) and grows the height by the same
                // amount, so the tab row keeps its own height below the status bar.
                tabContainer.setPadding(0, Device.STATUS_BAR_HEIGHT, 0, 0);
                tabContainer.getLayoutParams().height += Device.STATUS_BAR_HEIGHT;
                LogUtil.d(LOG_TAG, "topPadding:" + tabContainer.getPaddingTop() + ",status_bar_height:" + Device.STATUS_BAR_HEIGHT);
            }
        }
        viewPager = (ViewPager)rootView.findViewById(R.id.home_tab_viewpager);
        topTabLayout = (TopTabLayout) rootView.findViewById(R.id.ll_horizontal_scroll_view);
        viewPager.setAdapter(pagerAdapter);
        // Keeps three pages on each side of the current one alive, so getPageFragment more often
        // finds the neighbors.
        viewPager.setOffscreenPageLimit(3);

        // The starting index is set before setup, which attaches the strip to the pager together
        // with the tip states.
        topTabLayout.setIndex(MainFragmentConfigHelper.getInstance().defaultIndex);
        topTabLayout.setup(viewPager, tabTipStates, R.layout.top_tab_item);
        topTabLayout.setTabSelectedListener(tabSelectedListener);

        signButton = (ImageView)rootView.findViewById(R.id.home_tab_sign);
        hotMoreButton = (ImageView)rootView.findViewById(R.id.home_hot_more);
        // The button starts clickable; updateSignButton later removes this listener after a
        // non-zero rank.
        signButton.setOnClickListener(signClickListener);
        hotMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if( null != popupWindow) {
                    if( !popupWindow.isShowing() ) {
                        // Opens below the button, shifted 118dp left and 10dp down; a tap while it
                        // is showing closes it instead.
                        popupWindow.showAsDropDown(v, -Coder.dip2px(118.0f), Coder.dip2px(10.0f));
                    } else {
                        popupWindow.dismiss();
                    }
                }
            }
        });
    }

    private void loadHomeConfig() {
        // Saved home config JSON with a built-in default whose sign action is "sign_exe" and whose
        // editor action opens a plugin; that default drives the sign and post paths when nothing
        // is stored.
        String pref = Utils.Preference.getDyStringPref(BbsApp.getContext(), "pref_home_cfg", "{\"sign\":{\"action\":{\"action_type\":\"sign_exe\",\"log_code\":\"1_head_sign\"}},\"editor\":{\"action\":{\"action_type\":\"plugin\",\"id\":\"100001\",\"uri\":\"https://api.forum.example/bbsapp/forum/submodule/v/4/plugin/1\",\"header\":true,\"log_code\":\"1_head_post\"}},\"search\":{\"name\":\"搜索帖子\"}}");
        try {
            JSONObject jsonObject = new JSONObject(pref);
            searchBarEntity = new SearchBarEntity(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateSignButton(int signRank) {
        // Rank 0 restores the click listener; any other rank removes it, so further taps do
        // nothing until a later rank of 0.
        if( signRank == 0 ) {
            signButton.setOnClickListener(signClickListener);
        } else {
            signButton.setOnClickListener(null);
        }
    }

    private void initPopupMenu() {
        ArrayList<BaseMenuEntity>  menuEntities = buildMenuItems();

        if( menuEntities == null) {
            LogUtil.w(LOG_TAG, "NO popupWindows list strings set.");
            return;
        }
        popupWindow = new PopupWindow(getActivity());
        popupWindow.setWidth(getResources().getDimensionPixelSize(R.dimen.menu_item_width));
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_popup_bg));

        View menuPopupView = null;
        menuPopupView = layoutInflater.inflate(R.layout.view_menu_popup, null);
        menuPopupView.setBackgroundColor(Color.WHITE);
        popupWindow.setContentView(menuPopupView);
        popupWindow.setFocusable(true);

        popupListView = (ListView) menuPopupView.findViewById(R.id.menu_popup_listview);

        popupAdapter = new PopupMenuAdapter(getActivity());
        popupListView.setAdapter(popupAdapter);
        // The list is rebuilt here and again on each click; the handler maps a position to its
        // name through a fresh list, so it relies on buildMenuItems keeping the same order.
        popupAdapter.updateData(buildMenuItems());
        popupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupWindow.dismiss();
                String menuName = buildMenuItems().get(position).getName();
                // Items are matched by localized label, so the three labels must differ from one
                // another.
                if (TextUtils.equals(getString(R.string.send_post), menuName)) {
                    startPost();
                } else if (TextUtils.equals(getString(R.string.home_search), menuName)) {
                    startSearch();
                } else if (TextUtils.equals(getString(R.string.home_scan), menuName)) {
                    startScan();
                }
            }
        });
    }

    final void startScan() {
        TrackUtil.track("1_head_scan", null);
        Bundle extra = new Bundle();
        // The same flag as value and mask, so only the fullscreen bit is set on the plugin's
        // window.
        extra.putInt("extra_window_flags", WindowManager.LayoutParams.FLAG_FULLSCREEN);
        extra.putInt("extra_window_mask", WindowManager.LayoutParams.FLAG_FULLSCREEN);
        new UIHelper.PluginBuilder("800001", 8)
                .noHeader()
                .withExtBundle(extra)
                .startActivity(getContext());
    }

    final void startSearch() {
        TrackUtil.track("1_head_search", null);
        new UIHelper.PluginBuilder("300001", 3).startActivity(getContext());
    }

    final void startPost() {
        // Needs both a login and the allowpost right; otherwise only the no-rights toast appears,
        // including when checkLogin returns false.
        if (mainActivity.checkLogin() && LoginManager.getInstance().mBbsUserInfo.rights.allowpost) {
            // With an editor action, "editor_old" opens the built-in publish screen with no board
            // and any other type is dispatched; with none, the post plugin opens directly.
            if (null != searchBarEntity && null != searchBarEntity.getEditorAction() && !TextUtils.isEmpty(searchBarEntity.getEditorAction().action_type)) {
                DispatchActionEntity actionEntity = searchBarEntity.getEditorAction();
                if (actionEntity.action_type.equals("editor_old")) {
                    TrackUtil.track("1_head_post", null);
                    final Intent intent = new Intent(BbsApp.getContext(), BbsNewsPublishActivity.class);
                    intent.putExtra("extra_from_board_id", "");
                    intent.putExtra("extra_from_board_name", "");
                    startActivity(intent);
                } else {
                    Utils.DispatchAction.dispatch(actionEntity, mainActivity);
                }
            } else {
                TrackUtil.track("1_head_post", null);
                new UIHelper.PluginBuilder("100001", 1)
                        .startActivity(getActivity());
            }
        } else {
            TrackUtil.track("1_head_post", null);
            ToastUtil.show(mainActivity.getResources().getString(R.string.rights_allowpost_false));
        }
    }

    /**
     * Always yields three entries in the order post, search, scan, each paired with its icon,
     * since every string comes from the same resources it is compared against.
     */
    final ArrayList<BaseMenuEntity> buildMenuItems() {
        String[] items = new String[] {
                getString(R.string.send_post),
                getString(R.string.home_search),
                getString(R.string.home_scan),
        };
        ArrayList<BaseMenuEntity> entities = new ArrayList<>(items.length);
        for(String str : items) {
            if (TextUtils.equals(getString(R.string.send_post), str)) {
                entities.add(new BaseMenuEntity(R.drawable.new_icon_post, str));
            } else if (TextUtils.equals(getString(R.string.home_search), str)) {
                entities.add(new BaseMenuEntity(R.drawable.new_icon_search, str));
            } else if (TextUtils.equals(getString(R.string.home_scan), str)) {
                entities.add(new BaseMenuEntity(R.drawable.new_icon_scan, str));
            }
        }
        return entities;
    }

    private View.OnClickListener signClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A guest only triggers checkLogin; no sign request is sent.
            if (!LoginManager.getInstance().hasLogin()) {
                TrackUtil.track("1_head_sign", null);
                ((MainActivity)getActivity()).checkLogin();
                return;
            }
            // A configured sign action of any type but "sign_exe" is dispatched; a missing, empty
            // or "sign_exe" action runs SignTask on the network executor.
            if (searchBarEntity != null && searchBarEntity.getSignAction() != null && !TextUtils.isEmpty(searchBarEntity.getSignAction().action_type) && !searchBarEntity.getSignAction().action_type.equals("sign_exe")) {
                Utils.DispatchAction.dispatch(searchBarEntity.getSignAction(), (MainActivity)getActivity());
            } else {
                TrackUtil.track("1_head_sign",null);
                AsyncTaskUtils.exeNetWorkTask(new SignTask(), new Void[0]);
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Notifies the retained adapter after the view is destroyed, while its fragments live in
        // this fragment's child FragmentManager.
        if(null != pagerAdapter) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void recordPageStart() {

    }

    @Override
    public void recordPageEnd() {

    }

    /**
     * 子Tab的ViewPager 的Adapter
     */
    public class HomeFragmentPagerAdapter extends FragmentPagerAdapter {

        /**
         * Kept from construction and used only to instantiate page fragments.
         */
        private Context context;
        /**
         * Sub tab name to its page arguments: show_title false and the HomeSubTab itself under
         * action_argument.
         */
        private HashMap<String, Bundle> argumentsByName;
        /**
         * Weak references to created pages by position, so this cache never keeps alive fragments
         * the FragmentManager has dropped.
         */
        private SparseArray<WeakReference<Fragment>> fragmentRefs = null;

        public HomeFragmentPagerAdapter(Context context, FragmentManager fm) {
            super(fm);
            this.context = context;
            argumentsByName = new HashMap<>();
            // Replaces the outer fragment's subTabs list; this runs before initData's tip loop,
            // which reads it.
            subTabs = new ArrayList<>();
            buildSubTabArguments();
            fragmentRefs = new SparseArray<>(subTabs.size());
            // tabConfigs must already be set, as initData does before creating this adapter.
            LogUtil.d(LOG_TAG, tabConfigs.toString());
        }

        /**
         * 根据类型是否为“home”来获取子Tab信息，同时将信息封装在Bundle里
         */
        private void buildSubTabArguments() {
            MainTabConfigItemInfo homeTabItemInfo;
            for (int i = 0; i < tabConfigs.size(); i++) {
                homeTabItemInfo = tabConfigs.get(i);
                // Only the first "home" entry is used, since the break stops there; a later sub
                // tab with a repeated name overwrites the earlier bundle.
                if ("home".equals(homeTabItemInfo.mType)) {
                    subTabs.clear();
                    subTabs.addAll(tabConfigs.get(i).mSubTabs);
                    Bundle bundle;
                    for (int j = 0; j < subTabs.size(); j++) {
                        bundle = new Bundle();
                        bundle.putBoolean("show_title", false);
                        MainTabConfigItemInfo.HomeSubTab tmpTab = subTabs.get(j);
                        bundle.putSerializable("action_argument", (Serializable) tmpTab);
                        argumentsByName.put(subTabs.get(j).name, bundle);
                    }
                    break;
                }
            }
        }

        /**
         * @param position 根据 position获取已创建的 Fragment
         * @return 对应的 Fragment，不存在时为 null
         */
        public Fragment getPageFragment( int position) {
            // Returns null when the page was never created or its fragment has been collected.
            WeakReference<Fragment> ref = fragmentRefs.get(position);
            if( null != ref) {
                Fragment fragment = ref.get();
                if( null != fragment ) {
                    return fragment;
                }
            }
            return null;
        }

        /**
         * @param position 根据 position创建对应的 Fragment
         * @return 对应的 Fragment
         */
        @Override
        public Fragment getItem(int position) {
            // Arguments are looked up by the config's name; a name missing from the home sub tabs
            // gives a fragment with null arguments.
            String name = subFragmentConfigs.get(position).mName;

            Fragment fragment = Fragment.instantiate(context, subFragmentConfigs.get(position).mFragmentClz.getName(), argumentsByName.get(name));
            fragmentRefs.put(position, new WeakReference<>(fragment));
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super can reuse a fragment the FragmentManager already holds without calling
            // getItem, so the reference is refreshed here as well.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragmentRefs.put(position, new WeakReference<>(fragment));
            return fragment;
        }

        @Override
        public int getCount() {
            return subFragmentConfigs.size() > 0 ? subFragmentConfigs.size() : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return super.getPageTitle(position);
        }
    }

    private
    class SignTask extends AsyncTask<Void, Integer, SignResult> {

        @Override
        protected SignResult doInBackground(Void... params) {
            LogUtil.d("TIME TICK", System.currentTimeMillis() + " newSign");
            QiandaoApiManager.BaseResult result = QiandaoApiManager.newSign();
            // A null result or one whose data is not a SignResult becomes null, which
            // handleSignResult reports as a failed sign.
            if( null != result && result.data instanceof SignResult ) {
                return (SignResult) result.data;
            }

            return null;
        }

        @Override
        protected void onPostExecute(SignResult signResult) {
            handleSignResult(signResult);
        }

        protected void handleSignResult(SignResult result) {
            // Drops the result once the fragment is detached or its activity is finishing, before
            // any view or resource is touched.
            if( null == getActivity() || getActivity().isFinishing() || !isAdded() ) {
                return;
            }
            LogUtil.d("TIME TICK", System.currentTimeMillis() + " newSign onPostExecute");
            if( null != result ) {

                BbsUserInfoDetail userInfoDetail = LoginManager.getInstance().getBbsUserInfoDetail();
                if( null != userInfoDetail ) {
                    // Stores the sign outcome and rank on the cached user details; the rank then
                    // decides whether the button stays clickable.
                    userInfoDetail.qiandaoSuccessInfo = new QiandaoSuccessInfo(result);
                    userInfoDetail.sort = result.rank;
                }
                updateSignButton(result.rank);
            } else {
                //签到请求错误
                ToastUtil.show(R.string.myfragment_sign_failed);
            }
        }
    }

    class PopupMenuAdapter extends BaseDataAdapter {

        public PopupMenuAdapter(Context context) {
            super(context);
        }

        @Override
        public void bindView(View view, int position, Object item) {
            bindItemView(view, position, (BaseMenuEntity)item);
        }

        @Override
        public View newView(Context context, int position, Object item, ViewGroup parent) {
            return createItemView(context, position, (BaseMenuEntity)item, parent);
        }

        public void bindItemView(View view, int position, BaseMenuEntity item) {
            ((TextView)view.findViewById(R.id.home_plus_menu_item_name)).setText(item.getName());
            ImageView imageView = (ImageView)view.findViewById(R.id.home_plus_menu_item_icon);

            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(item.getIcon());
            View divideView = view.findViewById(R.id.divider);
            if( divideView != null) {
                // The last row hides its divider; INVISIBLE keeps its layout space, unlike GONE.
                if (position == getCount() - 1) {
                    divideView.setVisibility(View.INVISIBLE);
                } else {
                    divideView.setVisibility(View.VISIBLE);
                }
            }
        }

        public View createItemView(Context context, int position, BaseMenuEntity baseMenuEntity, ViewGroup parent) {
            // Position and entity are ignored; every row uses the same layout and is filled later
            // in bindItemView.
            return LayoutInflater.from(context).inflate(R.layout.home_plus_menu_item, null);
        }
    }

}
