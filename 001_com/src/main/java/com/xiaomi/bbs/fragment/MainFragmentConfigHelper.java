package com.xiaomi.bbs.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.xiaomi.bbs.entity.MainTabConfigInfo;
import com.xiaomi.bbs.entity.MainTabConfigItemInfo;

import java.util.ArrayList;

/**
 * The main screen's tab configuration. The server's answer (setting/maintabs, fetched by
 * MainFragmentConfigSyncer) is kept and used from the next start on; until one is kept,
 * hasConfig() is false, MainActivity shows its fixed five tabs, and the built-in configuration
 * below gives only the home tab its top bar. A main tab's "type" names its page; a home sub-tab's
 * action names its fragment class in "type", or is a "webview" page of its "root_url".
 */
public class MainFragmentConfigHelper {
    private static final String PREF_NAME = "main_tab_config";
    private static final String PREF_KEY = "pref_main_tab_config";
    private static final String SUB_TAB_WEB = "com.xiaomi.bbs.ui.HomeTabWebFragment";
    private static final String SUB_TAB_DEFAULT = "com.xiaomi.bbs.activity.main.tabfragment.home.HomeFragment";
    private static final String[][] TAB_TYPES = {
            {"home", "com.xiaomi.bbs.activity.main.tabfragment.home.HomeTabFragment"},
            {"forum", "com.xiaomi.bbs.activity.board.BoardFragment"},
            {"survey", "com.xiaomi.bbs.fragment.PublicSurveyFragment"},
            {"gallery", "com.xiaomi.bbs.fragment.GalleryFragment"},
            {"my", "com.xiaomi.bbs.activity.usercenter.NewUserCenterFragment"},
    };
    static final String DEFAULT_CONFIG = "{\"code\":200,\"data\":{\"tab_bg_url\":\"\",\"tabs\":["
            + "{\"name\":\"首页\",\"type\":\"home\",\"is_show\":true,\"action\":{\"default\":0},"
            + "\"sub_tabs\":[{\"name\":\"推荐\",\"is_show\":true,\"action\":{\"action_type\":\"fragment\","
            + "\"type\":\"" + SUB_TAB_DEFAULT + "\"}}]}]}}";

    /** Index of the home tab's top bar page shown first. */
    public int defaultIndex;
    private boolean hasConfig;
    private String bgUrl;
    private ArrayList<MainTabConfigItemInfo> tabConfigs = new ArrayList<>();
    private ArrayList<MainTabConfigFragmentInfo> fragments = new ArrayList<>();
    private ArrayList<MainTabConfigFragmentInfo> subFragments = new ArrayList<>();
    private Context context;

    private static final class SingletonHolder {
        private static final MainFragmentConfigHelper INSTANCE = new MainFragmentConfigHelper();
    }

    public static MainFragmentConfigHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Reads the kept server configuration, or the built-in one when none is kept or it can't be
     * used.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        String kept = prefs().getString(PREF_KEY, null);
        hasConfig = !TextUtils.isEmpty(kept) && parse(kept);
        if (!hasConfig) {
            parse(DEFAULT_CONFIG);
        }
    }

    /**
     * Keeps a server answer for the next start when it holds a usable configuration; the screen
     * already shown stays as it is.
     */
    public void updateConfig(String result) {
        if (TextUtils.isEmpty(result) || context == null) {
            return;
        }
        MainTabConfigInfo info = new MainTabConfigInfo(result);
        if (info.mItemInfos != null && !toFragments(info.mItemInfos).isEmpty()) {
            prefs().edit().putString(PREF_KEY, result).apply();
        }
    }

    public boolean hasConfig() {
        return hasConfig;
    }

    public int getPagerCount() {
        return fragments.size();
    }

    public ArrayList<MainTabConfigFragmentInfo> getFragments() {
        return fragments;
    }

    public ArrayList<MainTabConfigItemInfo> getTabConfigs() {
        return tabConfigs;
    }

    public ArrayList<MainTabConfigFragmentInfo> getSubFragment() {
        return subFragments;
    }

    public String getBgUrl() {
        return bgUrl;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private boolean parse(String json) {
        MainTabConfigInfo info = new MainTabConfigInfo(json);
        if (info.mItemInfos == null) {
            return false;
        }
        ArrayList<MainTabConfigItemInfo> shown = new ArrayList<>();
        for (MainTabConfigItemInfo item : info.mItemInfos) {
            if (item.mIsShow) {
                shown.add(item);
            }
        }
        ArrayList<MainTabConfigFragmentInfo> pages = toFragments(shown);
        if (pages.size() != shown.size() || pages.isEmpty()) {
            return false;
        }
        tabConfigs = shown;
        fragments = pages;
        bgUrl = info.mBgUrl;
        subFragments = new ArrayList<>();
        defaultIndex = 0;
        for (MainTabConfigItemInfo item : shown) {
            if ("home".equals(item.mType)) {
                if (item.mHomeAction != null) {
                    defaultIndex = item.mHomeAction.index;
                }
                for (MainTabConfigItemInfo.HomeSubTab subTab : item.mSubTabs) {
                    MainTabConfigItemInfo.HomeAction action = subTab.subTabAction;
                    String clz = action != null && "webview".equals(action.actionType) ? SUB_TAB_WEB
                            : action != null && !TextUtils.isEmpty(action.type) ? action.type : SUB_TAB_DEFAULT;
                    Class<? extends Fragment> fragmentClz = fragmentClass(clz);
                    subFragments.add(new MainTabConfigFragmentInfo(subTab.name,
                            fragmentClz != null ? fragmentClz : fragmentClass(SUB_TAB_DEFAULT)));
                }
                break;
            }
        }
        return true;
    }

    private static ArrayList<MainTabConfigFragmentInfo> toFragments(ArrayList<MainTabConfigItemInfo> items) {
        ArrayList<MainTabConfigFragmentInfo> pages = new ArrayList<>();
        for (MainTabConfigItemInfo item : items) {
            for (String[] type : TAB_TYPES) {
                Class<? extends Fragment> clz = type[0].equals(item.mType) ? fragmentClass(type[1]) : null;
                if (clz != null) {
                    pages.add(new MainTabConfigFragmentInfo(item.mName, clz));
                }
            }
        }
        return pages;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Fragment> fragmentClass(String name) {
        try {
            Class<?> clz = Class.forName(name);
            return Fragment.class.isAssignableFrom(clz) ? (Class<? extends Fragment>) clz : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
