/*
 * Combines a list of thread types with a tree of tabs, both read from one JSON object. The types
 * come from BbsApiManager.analyzeThreadType and the tabs from the "tab_setting" array, where each
 * tab may nest more tabs under "subTab". The @SerializedName keys give Gson the same layout.
 */
package com.xiaomi.bbs.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThreadTypeList {

    @SerializedName("type_data")
    private List<ThreadTypeInfo> threadTypeInfos;

    @SerializedName("tab_setting")
    private List<Tab> tabs;

    /**
     * Inner, non-static class, so each Tab keeps a reference to its enclosing ThreadTypeList and
     * uses its analyzeThreadTab to build subtabs.
     */
    public class Tab {
        public Tab(JSONObject obj) {
            if (obj != null) {
                this.name = obj.optString("name");
                this.params = obj.optString("params");
                // Recursion stops at a tab with no "subTab" array, which leaves subTabs null; a
                // null element leaves all three fields null.
                this.subTabs = analyzeThreadTab(obj.optJSONArray("subTab"));
            }
        }

        public String name;

        public String params;


        @SerializedName("subTab")
        public List<Tab> subTabs;

        @Override
        public String toString() {
            // Prints only the name, so a list of tabs prints as a list of names.
            return name;
        }
    }

    public ThreadTypeList(JSONObject threadTypeObject) {
        this.threadTypeInfos = BbsApiManager.analyzeThreadType(threadTypeObject);
        this.tabs = analyzeThreadTab(threadTypeObject.optJSONArray("tab_setting"));
    }

    /**
     * Returns null for a missing array; otherwise it returns one Tab per element, in order.
     * Example: [{"name":"A","subTab":[{"name":"B"}]}] gives tab A with one subtab B, whose subTabs
     * is null.
     */
    private List<Tab> analyzeThreadTab(JSONArray tabArray) {
        if (tabArray == null) {
            return null;
        }
        int count = tabArray.length();
        List<Tab> tabList = new ArrayList<Tab>(count);
        for (int i = 0 ; i < count; i++) {
            JSONObject obj = tabArray.optJSONObject(i);
            tabList.add(new Tab(obj));
        }
        return tabList;
    }

    public List<Tab> getTabs() {
        return tabs;
    }

    public void setTabs(List<Tab> tabs) {
        this.tabs = tabs;
    }

    public List<ThreadTypeInfo> getThreadTypeInfos() {
        return threadTypeInfos;
    }

    public void setThreadTypeInfos(List<ThreadTypeInfo> threadTypeInfos) {
        this.threadTypeInfos = threadTypeInfos;
    }

    @Override
    public String toString() {
        return "ThreadTypeList{" +
                "tabs=" + tabs +
                ", threadTypeInfos=" + threadTypeInfos +
                '}';
    }
}
