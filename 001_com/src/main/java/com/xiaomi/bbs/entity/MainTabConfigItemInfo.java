/*
 * Holds one home tab read from a JSON object: icon URLs for its two states, visibility, name and
 * type. Only a tab of type "home" also gets a HomeAction and a list of second-level HomeSubTab
 * entries, and each sub tab builds its own HomeAction from its "action" object. Both nested
 * classes are Serializable and take a possibly null JSONObject, leaving defaults when it is null.
 */
package com.xiaomi.bbs.entity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description: 首页tab配置项
 */

public class MainTabConfigItemInfo{

    public String mIconNUrl;
    public String mIconPUrl;
    public boolean mIsShow;
    public String mName;
    public String mType;
    public MainTabConfigItemInfo.HomeAction mHomeAction;
    public ArrayList<MainTabConfigItemInfo.HomeSubTab> mSubTabs;


    /**
     * Reads every field with opt getters, so a missing key gives an empty string or false instead
     * of throwing.
     */
    public MainTabConfigItemInfo(JSONObject jsonObject){
        mIconNUrl = jsonObject.optString("icon_n_url");
        mIconPUrl = jsonObject.optString("icon_p_url");
        mIsShow = jsonObject.optBoolean("is_show");
        mName = jsonObject.optString("name");
        mType = jsonObject.optString("type");

        // For any type other than "home", mHomeAction and mSubTabs stay null; callers must check
        // before use.
        if ("home".equals(mType)) {
            // A missing "action" object still yields a HomeAction, with null strings and index 0.
            mHomeAction = new HomeAction(jsonObject.optJSONObject("action"));
            mSubTabs = new ArrayList<>();
            JSONArray arrayList = jsonObject.optJSONArray("sub_tabs");
            if (arrayList != null && arrayList.length() > 0) {
                for (int i = 0; i < arrayList.length(); i++) {
                    JSONObject itemInfo = arrayList.optJSONObject(i);
                    // Sub tabs whose "is_show" is false or missing are dropped, so mSubTabs holds
                    // only visible ones and is empty, not null, when "sub_tabs" is absent.
                    if (itemInfo.optBoolean("is_show")) {
                        MainTabConfigItemInfo.HomeSubTab subTab = new MainTabConfigItemInfo.HomeSubTab(itemInfo);
                        mSubTabs.add(subTab);
                    }
                }
            }
        }

    }

    @Override
    public String toString() {
        return "MainTabConfigItemInfo{" +
                "mIconNUrl='" + mIconNUrl + '\'' +
                ", mIconPUrl='" + mIconPUrl + '\'' +
                ", mIsShow=" + mIsShow +
                ", mName='" + mName + '\'' +
                ", mType='" + mType + '\'' +
                ", mHomeAction=" + mHomeAction +
                ", mSubTabs=" + mSubTabs +
                '}';
    }

    /**
     * 首页的二级tab
     */
    public static class HomeSubTab implements Serializable {
        public String name;
        public boolean isShow;
        /**
         * Filled from the "is_new" key, not from a key named after the field; defaults to 0.
         */
        public int timeStemp;
        public HomeAction subTabAction;

        public HomeSubTab(JSONObject jsonObject) {
            // A null object leaves name null, isShow false, timeStemp 0 and subTabAction null.
            if (jsonObject != null) {
                name = jsonObject.optString("name");
                isShow = jsonObject.optBoolean("is_show");
                timeStemp = jsonObject.optInt("is_new");
                // Built even when "action" is missing, giving an action with empty fields.
                subTabAction = new HomeAction(jsonObject.optJSONObject("action"));
            }
        }

        @Override
        public String toString() {
            return "HomeSubTab{" +
                    "name='" + name + '\'' +
                    ", isShow=" + isShow +
                    ", timeStemp=" + timeStemp +
                    ", subTabAction=" + subTabAction +
                    '}';
        }
    }

    /**
     * 首页tab页面活动
     */
    public static class HomeAction implements Serializable {
        public String actionType;
        public int index;
        public String log_code;
        public String type;
        public String rootUrl;

        /**
         * With a null object all strings stay null and index stays 0.
         */
        public HomeAction(JSONObject action) {
            if (action != null) {
                actionType = action.optString("action_type");
                // The index comes from the "default" key, 0 when absent.
                index = action.optInt("default");
                log_code = action.optString("log_code");
                type = action.optString("type");
                rootUrl = action.optString("root_url");
            }
        }

        @Override
        public String toString() {
            return "HomeAction{" +
                    "actionType='" + actionType + '\'' +
                    ", index=" + index +
                    ", type='" + type + '\'' +
                    ", log_code='" + log_code + '\'' +
                    ", rootUrl='" + rootUrl + '\'' +
                    '}';
        }
    }

}
