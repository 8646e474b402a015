/*
 * Parses a JSON object into a list of banner cells and a list of sections. Each section holds a
 * top margin and its own list of cells. Each array element becomes one cell or section, kept in
 * array order.
 */
package com.xiaomi.bbs.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserCentralEntity {

    private List<UserCentralCell> bannerList;

    private List<UserCentralPart> sectionList;

    /**
     * Both lists are created before the null check, so a null json leaves an entity with two empty
     * lists rather than nulls.
     */
    public UserCentralEntity(JSONObject json) {
        bannerList = new ArrayList<UserCentralCell>();
        sectionList = new ArrayList<UserCentralPart>();
        if (json != null) {
            JSONArray bannerArray = json.optJSONArray("banner_list");
            for (int i = 0; i < bannerArray.length(); i++) {
                // optJSONObject yields null for an element that is not a JSON object, and that
                // null is handed to the UserCentralCell constructor as it is.
                UserCentralCell cell = new UserCentralCell(bannerArray.optJSONObject(i));
                bannerList.add(cell);
            }
            JSONArray sectionArray = json.optJSONArray("section_list");
            for (int i = 0; i < sectionArray.length(); i++) {
                UserCentralPart section = new UserCentralPart(sectionArray.optJSONObject(i));
                sectionList.add(section);
            }
        }
    }

    public List<UserCentralCell> getBannerList() {
        return bannerList;
    }

    public void setBannerList(List<UserCentralCell> bannerList) {
        this.bannerList = bannerList;
    }

    public List<UserCentralPart> getSectionList() {
        return sectionList;
    }

    public void setSectionList(List<UserCentralPart> sectionList) {
        this.sectionList = sectionList;
    }

    public static final class UserCentralPart {

        public int marginTop;

        public List<UserCentralCell> items;

        /**
         * Unlike the outer entity, items is created only inside the null check, so a part built
         * from null json keeps items null and marginTop 0.
         */
        public UserCentralPart(JSONObject json) {
            if (json != null) {
                // optInt returns 0 when "margin_top" is absent or not numeric.
                marginTop = json.optInt("margin_top");
                JSONArray itemArray = json.optJSONArray("items");
                items = new ArrayList<UserCentralCell>();
                for (int i = 0; i < itemArray.length(); i++) {
                    UserCentralCell cell = new UserCentralCell(itemArray.optJSONObject(i));
                    items.add(cell);
                }
            }
        }
    }
}
