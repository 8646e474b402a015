/*
 * Turns the home tab configuration response, a JSON string, into a background image URL and a list
 * of tab items. Each element of the response's tabs array is handed to MainTabConfigItemInfo in
 * order, so mItemInfos keeps the server's tab order.
 */
package com.xiaomi.bbs.entity;

import com.xiaomi.bbs.model.api.BaseResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 首页tab配置类
 */

public class MainTabConfigInfo{

    public String mBgUrl;
    public ArrayList<MainTabConfigItemInfo> mItemInfos;

    public MainTabConfigInfo(String data) {
        try {
            JSONObject returnData = new JSONObject(data);
            // Only a response whose code equals BaseResult.SUCCESS_CODE is parsed; any other code
            // leaves both fields null.
            if(returnData.optInt("code")==BaseResult.SUCCESS_CODE){
                returnData = returnData.getJSONObject("data");
                // getJSONArray throws when "data" has no tabs array; this happens before
                // mItemInfos is created, so the list stays null.
                JSONArray tabs = returnData.getJSONArray("tabs");
                mBgUrl = returnData.optString("tab_bg_url");
                JSONObject tabJsonItemObj = null;
                MainTabConfigItemInfo itemInfo = null;
                mItemInfos = new ArrayList<>();
                for(int i=0;i<tabs.length();i++){
                    tabJsonItemObj = tabs.optJSONObject(i);
                    itemInfo = new MainTabConfigItemInfo(tabJsonItemObj);
                    mItemInfos.add(itemInfo);
                }
            }
        } catch (JSONException e) {
            // A parse failure is only printed, so callers must expect null fields.
            e.printStackTrace();
        }
    }

}
