/*
 * Parses a board list response. Building the boards is handed to BbsApiManager.analyzeBoardData,
 * and each entry of the optional hotList array becomes a HotForumInfo. When a hot entry's fup
 * matches a board's fid, it takes that board's app icon.
 */
package com.xiaomi.bbs.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BbsBoardList {

    ArrayList<BbsBoardInfo> bbsBoardInfos;
    ArrayList<HotForumInfo> hotList;

    public BbsBoardList(JSONObject json) {
        bbsBoardInfos = BbsApiManager.analyzeBoardData(json);

        JSONArray hotArray = json.optJSONArray("hotList");
        // When the response has no hotList array, hotList stays null rather than empty.
        if (hotArray != null) {
            int length = hotArray.length();
            hotList = new ArrayList<HotForumInfo>(length);
            for (int i = 0; i < length; i++) {
                HotForumInfo info = new HotForumInfo(hotArray.optJSONObject(i));
                hotList.add(info);
                if (info == null || info.fup == null) {
                    continue;
                }
                // Every board is scanned for each hot entry; if several boards share the fid, the
                // last match's icon is the one kept.
                for (BbsBoardInfo obj : bbsBoardInfos) {
                    if (info.fup.equals(obj.getFid())) {
                        info.icon_app = obj.getAppIcon();
                    }
                }
            }
        }
    }

    public ArrayList<BbsBoardInfo> getBbsBoardInfos() {
        return bbsBoardInfos;
    }

    public ArrayList<HotForumInfo> getHotList() {
        return hotList;
    }
}
