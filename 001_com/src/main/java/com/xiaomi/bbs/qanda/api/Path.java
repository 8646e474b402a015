package com.xiaomi.bbs.qanda.api;

public class Path {

    /**
     * "Path2/FORUM_RECOMMEND" splits into prefix "Path2" and property "FORUM_RECOMMEND", so it is
     * read from path2.properties.
     */
    public static final String FORUM_RECOMMEND = "Path2/FORUM_RECOMMEND";

    public static final String PRIZE = "Path2/PRIZE";

    public static final String CREDIT_MARKET = "Path2/CREDIT_MARKET";

    /**
     * This constant looks up FORUM_DISPLAY_NATIVE, while KEY_FORUM_DISPLAY below looks up
     * FORUM_DISPLAY in the same file, so the two resolve to separate entries.
     */
    public static final String FORUM_DISPLAY = "Path2/FORUM_DISPLAY_NATIVE";

    public static final String MY_FORUM = "Path2/MY_FORUM";

    public static final String Q_AND_A_LIST = "Path2/Q_AND_A_LIST";

    public static final String Q_AND_A_QUESTION_LIST = "Path2/Q_AND_A_QUESTION_LIST";

    public static final String GET_MISSION_INFO = "Path2/GET_MISSION_INFO";

    public static final String CHANGE_MISSION_STATUS = "Path2/CHANGE_MISSION_STATUS";

    public static final String GET_MISSIONS = "Path2/GET_MISSIONS";

    /**
     * Check-in keys mix files: CHECK_IN_STATUS, CHECK_IN_MONTH_INFO and both rank keys use Path1.
     * The Q&A daily credit key further down uses Path2.
     */
    public static final String CHECK_IN_STATUS = "Path1/CHECK_IN_STATUS";

    public static final String TAB_LIST = "Path2/TAB_LIST";

    /**
     * The personal-list keys here all read from path2.properties. KEY_USER_MY_ANSWER_THREAD and
     * KEY_USER_MY_ANSWER_POST further down also use Path2.
     */
    public static final String MY_POST = "Path2/MY_POST";
    public static final String MY_LIKE = "Path2/MY_LIKE";
    public static final String MY_FAVORITE = "Path2/MY_FAVORITE";
    public static final String REPORT = "Path2/REPORT";

    public static final String Q_AND_A_GET_DAILY_CREDIT = "Path2/Q_AND_A_GET_DAILY_CREDIT";
    public static final String Q_AND_A_SET_BEST_ANSWER = "Path2/Q_AND_A_SET_BEST_ANSWER";
    public static final String RECORD_APP_ACTION = "Path2/RECORD_APP_ACTION";
    public static final String INDEX_RECOMMEND = "Path2/INDEX_RECOMMEND";

    /**
     * The KEY_ block starting here mixes final and non-final fields. The non-final ones are plain
     * static variables that can be reassigned at runtime, and ApiManager.getPath then resolves
     * whatever string they currently hold.
     */
    public static String KEY_FORUM_LIST = "Path1/FORUM_LIST";
    public static final String KEY_GLOBAL_TAB = "Path1/GLOBAL_TAB";
    public static final String KEY_ANSWER_TAB = "Path1/ANSWER_TAB";
    public static String KEY_FEEDBACK = "Path1/FEEDBACK";
    public static String KEY_FEEDBACK_OPTION = "Path1/FEEDBACK_OPTION";
    public static String KEY_NEW_FEEDBACK = "Path1/NEW_FEEDBACK";
    public static String KEY_TOPIC_TYPE = "Path1/TOPIC_TYPE";
    public static String KEY_POST_LIST = "Path1/POST_LIST";
    public static String KEY_USER_AVATAR = "Path1/USER_AVATAR";
    public static String KEY_REPLY_TOPIC = "Path1/REPLY_TOPIC";
    public static String KEY_NEW_TOPIC = "Path1/NEW_TOPIC";
    public static String KEY_UPLOAD_FILE = "Path1/UPLOAD_FILE";
    public static String KEY_SET_NICKNAME = "Path1/SET_NICKNAME";
    /**
     * KEY_USER uses property USER in path1.properties, while KEY_USER_HOME and the other KEY_USER_
     * constants below use path2.properties.
     */
    public static String KEY_USER = "Path1/USER";
    public static String KEY_PRIVATE_CONVERSATION_LIST = "Path1/PRIVATE_CONVERSATION_LIST";
    public static String KEY_PUBLIC_MESSAGE_LIST = "Path1/PUBLIC_MESSAGE_LIST";
    public static String KEY_PRIVATE_MESSAGE_LIST = "Path1/PRIVATE_MESSAGE_LIST";
    public static String KEY_NOTIFICATION_LIST = "Path1/NOTIFICATION_LIST";
    public static String KEY_SEND_PRIVATE_MESSAGE = "Path1/SEND_PRIVATE_MESSAGE";
    public static String KEY_CHECK_INFO = "Path1/CHECK_INFO";
    public static String KEY_CHECK_IN = "Path1/CHECK_IN";
    /**
     * KEY_DELETE_POST and KEY_DELETE_TOPIC are final, unlike most neighbouring keys, so their
     * strings cannot be replaced at runtime.
     */
    public static final String KEY_DELETE_POST = "Path1/DELETE_POST";
    public static final String KEY_DELETE_TOPIC = "Path1/DELETE_TOPIC";
    public static String KEY_MARK_NOTIFICATION = "Path1/MARK_NOTIFICATION";
    public static String KEY_MARK_PM = "Path1/MARK_PM";
    public static String KEY_MARK_GROUPPM = "Path1/MARK_GROUPPM";
    public static String KEY_SET_LIKE = "Path1/SET_LIKE";
    public static String KEY_SET_FAVORATE = "Path1/SET_FAVORATE";
    public static String KEY_GET_LIKE = "Path1/GET_LIKE";
    public static String KEY_GET_FAVORATE = "Path1/GET_FAVORATE";
    public static String KEY_SYNC_SUBSCRIBES = "Path1/SYNC_SUBSCRIBES";
    public static String KEY_GET_DEVICE = "Path1/GET_DEVICE";
    public static String KEY_FORUM_TREE = "Path1/FORUM_TREE";
    public static String KEY_FORUM_FILTER = "Path1/FORUM_FILTER";
    public static String KEY_APP_CONFIG = "Path1/APP_CONFIG";
    public static String KEY_CIRCLE_THREADS = "Path1/CIRCLE_THREADS";
    /**
     * KEY_SET_POST_LIKE maps to SET_POST_LIKE, a separate entry from SET_LIKE used by
     * KEY_SET_LIKE.
     */
    public static final String KEY_SET_POST_LIKE = "Path1/SET_POST_LIKE";

    /**
     * Circle keys use Path1, but several property names differ from the field names.
     * KEY_MY_FOLLOWS looks up CIRCLE_MY_FOLLOWS, KEY_CIRCLE_TREE looks up CIRCLE_CIRCLETREE and
     * KEY_FOLLOWING_CIRCLE looks up CIRCLE_FOLLOW_CIRCLE.
     */
    public static String KEY_CIRCLE_DISPLAY = "Path1/CIRCLE_DISPLAY";
    public static String KEY_CIRCLE_NEWEST_THREADS = "Path1/CIRCLE_NEWEST_THREADS";
    public static String KEY_CIRCLE_INDEX_BANNER = "Path1/CIRCLE_INDEX_BANNER";
    public static String KEY_CIRCLE_LATEST_BANNER = "Path1/CIRCLE_LATEST_BANNER";
    public static String KEY_MY_FOLLOWS = "Path1/CIRCLE_MY_FOLLOWS";
    public static String KEY_CIRCLE_RECOMMEND = "Path1/CIRCLE_RECOMMEND";
    public static String KEY_CIRCLE_TREE = "Path1/CIRCLE_CIRCLETREE";
    public static String KEY_FOLLOWING_CIRCLE = "Path1/CIRCLE_FOLLOW_CIRCLE";
    public static String KEY_SORT_CIRCLE = "Path1/CIRCLE_SORT_CIRCLE";
    public static String KEY_MEDAL_WALL = "Path1/MEDAL_WALL";


    /**
     * From here on most keys read path2.properties. The exceptions are CHECK_IN_MONTH_INFO and the
     * two check-in rank keys, which stay on Path1.
     */
    public static String KEY_VOTE_CHECK = "Path2/VOTE_CHECK";
    public static String KEY_VOTE_JOIN = "Path2/VOTE_JOIN";

    public static String KEY_AD = "Path2/AD";

    public static String KEY_ON_SHARE = "Path2/ON_SHARE";
    public static String KEY_MY_INFO = "Path2/MY_INFO";
    public static String KEY_LOCATION_OPTIONS = "Path2/LOCATION_OPTIONS";

    public static String KEY_UPLOAD_AVATAR = "Path2/UPLOAD_AVATAR";

    public static String KEY_TOPIC = "Path2/TOPIC";
    public static String KEY_SEARCH = "Path2/SEARCH";
    public static String KEY_SEARCH_HOT = "Path2/SEARCH_HOT";

    public static String KEY_MAJOR_INDEX = "Path2/MAJOR_INDEX";
    public static String KEY_FORUM_DISPLAY = "Path2/FORUM_DISPLAY";
    public static String KEY_MAJOR_FORUM = "Path2/MAJOR_FORUM";
    public static String KEY_DOWNLOADING_PAGE = "Path2/DOWNLOADING_PAGE";

    public static final String KEY_PRIVATE_AGREE = "Path2/PRIVATE_AGREE";

    public static final String KEY_PRIVATE_CHECK = "Path2/PRIVATE_CHECK";

    public static final String IMAGE_SLIDE = "Path2/IMAGE_SLIDE";

    public static final String CHECK_IN_MONTH_INFO = "Path1/CHECK_IN_MONTH_INFO";

    public static final String KEY_NEW_INDEX = "Path2/NEW_INDEX";

    public static final String CHECK_IN_TOTAL_RANK = "Path1/CHECK_IN_TOTAL_RANK";
    public static final String CHECK_IN_TODAY_RANK = "Path1/CHECK_IN_TODAY_RANK";

    public static final String KEY_ACTIVITY_TRIGGER_LOGIN = "Path2/ACTIVITY_TRIGGER_LOGIN";

    public static final String KEY_USER_HOME = "Path2/USER_HOME";

    /**
     * KEY_USER_MY_FOLLOWS resolves to USER_MY_FOLLOWS in path2.properties, a different entry from
     * KEY_MY_FOLLOWS, which resolves to CIRCLE_MY_FOLLOWS in path1.properties.
     */
    public static final String KEY_USER_MY_FOLLOWS =  "Path2/USER_MY_FOLLOWS";
    public static final String KEY_USER_FOLLOW =  "Path2/USER_FOLLOW";

    public static final String KEY_USER_IS_FOLLOWED =  "Path2/USER_IS_FOLLOWED";

    public static final String KEY_USER_MY_ANSWER_THREAD = "Path2/USER_MY_ANSWER_THREAD";

    public static final String KEY_USER_VIEW_HISTORY = "Path2/USER_VIEW_HISTORY";
    public static final String KEY_USER_CLEAR_VIEW_HISTORY = "Path2/USER_CLEAR_VIEW_HISTORY";

    public static final String KEY_USER_MY_ANSWER_POST = "Path2/USER_MY_ANSWER_POST";
    public static final String KEY_USER_VIP_LEVEL = "Path2/USER_VIP_LEVEL";
}
