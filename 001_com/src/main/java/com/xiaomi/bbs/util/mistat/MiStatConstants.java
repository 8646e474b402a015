/*
 * Holds the string literals passed to the statistics wrapper. Category values name the area of the
 * app where an event happened, and Key values name what happened there. A pair is sent as the
 * category and event arguments of BBSMiStatInterface, so changing a literal changes the name under
 * which events are recorded. Only the page exception category pair and the exception key are
 * referenced in the shown wrapper code.
 */
package com.xiaomi.bbs.util.mistat;

/**
 * 埋点统计使用的常量
 */
public class MiStatConstants {

    /**
     * Values are lower-case snake case, and most share a prefix with their screen, such as mine_
     * for the mine page. HOME_SEARCH is the exception, with the value search_index, and
     * HOME_SELECTED belongs to the featured posts group despite its home_ prefix.
     */
    public static class Category {
        // 首页
        public static final String HOME_ICON = "home_icon";
        public static final String HOME_SEARCH = "search_index";
        public static final String HOME_BANNER = "home_banner";
        public static final String HOME_RECOMMEND = "home_recommend";
        public static final String HOME_HEADLINE = "home_headline";
        public static final String HOME_REFRESH = "home_refresh";
        public static final String HOME_AD = "home_ad";

        // 关注页
        public static final String MTHREAD_MESSAGE = "mthread_message";
        public static final String MTHREAD_REFRESH = "mthread_refresh";
        public static final String MTHREAD_SELECTED = "mthread_selected";

        // 精华帖
        public static final String HOME_SELECTED = "home_selected";

        // 论坛
        public static final String FORUM = "forum";

        // 闪屏
        public static final String SPLASH_AD = "splash_ad";
        public static final String SPLASH_SKIP = "splash_skip";

        // 我的页面入口
        public static final String MINE = "mine";
        public static final String MINE_MESSAGE = "mine_message";
        public static final String MINE_AVATAR = "mine_avatar";
        public static final String MINE_VIP = "mine_vip";
        public static final String MINE_SIGN = "mine_sign";
        public static final String MINE_TASK = "mine_task";
        public static final String MINE_PROPS = "mine_props";
        public static final String MINE_CROWDFUNDING = "mine_crowdfunding";
        // 我的
        public static final String MINE_CREATES = "mine_creates";
        public static final String MINE_FOLLOW = "mine_follow";
        public static final String MINE_FANS = "mine_fans";
        public static final String MINE_FAVS = "mine_favs";

        // 发布
        public static final String PUBLISH = "publish";
        public static final String PUBLISH_THREAD = "publish_thread";
        public static final String PUBLISH_MTHREAD = "publish_mthread";
        public static final String PUBLISH_ASK = "publish_ask";
        public static final String PUBLISH_SIGN = "publish_sign";
        public static final String PUBLISH_WHITE = "publish_white";
        public static final String PUBLISH_SCAN = "publish_scan";
        public static final String PUBLISH_PHOTO = "publish_photo";
        public static final String PUBLISH_CLOSE = "publish_close";
        public static final String PUBLISH_FEEDBACK = "publish_feedback";

        // 设置
        public static final String MINE_SETTING = "mine_setting";
        public static final String MINE_SERVICE = "mine_service";
        public static final String MINE_FEEDBACK = "mine_feedback";

        // 记录页面开始/结束时发生异常
        public static final String RECORD_PAGE_START_EXCEPTION = "page_start_exception";
        public static final String RECORD_PAGE_END_EXCEPTION = "page_end_exception";
    }


    /**
     * Event names combined with a Category, such as Category.HOME_BANNER with CLICK; EXCEPTION is
     * the only one the wrapper itself uses.
     */
    public static class Key {
        public static final String VIEW = "view";
        public static final String EXCEPTION = "exception";
        public static final String CLICK = "click";
        public static final String SLIDE = "slide";
    }
}
