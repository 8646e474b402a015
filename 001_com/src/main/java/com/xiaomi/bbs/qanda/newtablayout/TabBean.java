/*
 * Data for one tab bar variant: a background, read as a '#' color or an image URL, plus the
 * per-tab item list.
 */
package com.xiaomi.bbs.qanda.newtablayout;

import java.util.ArrayList;

public class TabBean {

    public String tabBackground;



    public ArrayList<TabItem> tabList;

    public static class TabItem {
        public String icon;

        public String activeIcon;

        public String url;

        public String color;

        public String activeColor;

        public String text;
        public boolean red;

    }


}
