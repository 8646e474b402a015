/*
 * Holds one forum board read from a JSON object. The constructor uses the lenient opt* getters, so
 * missing keys become empty strings, 0 or false instead of exceptions, and a null object leaves
 * every field at its Java default. Sub-board ids from the subs array go into forumsIdList.
 * forumsList is created empty beside it but gets no entries in this class. The remaining members
 * are getters and setters over the parsed values, plus the boardType tag and the mutable
 * isExpanded flag.
 */
package com.xiaomi.bbs.model;

import com.xiaomi.bbs.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BbsBoardInfo {
    private static final String TAG = "BBSBoradInfo";
    // API fields
    private String fid;
    private String fup;
    private String type;
    private String name;
    private String status;
    private String displayorder;
    private String styleid;
    private String threads;
    private String posts;
    private String todayposts;
    private String yesterdayposts;
    private String rank;
    private String oldrank;
    private String lastpost;
    private String recommend;
    private String favtimes;
    /**
     * Read directly from the forumscount key and not counted from subs, so it can differ from
     * forumsIdList.size().
     */
    private int forumscount; // 子板块数
    /**
     * Integer read from threads_total, separate from the string threads field; the two come from
     * different keys and are never compared.
     */
    private int threadsTotal;
    /**
     * Created empty only when subs has entries, and nothing in this class adds to it, so it is
     * null or empty until setForumsList or a caller fills it.
     */
    private List<BbsBoardInfo> forumsList;
    /**
     * Sub-board ids in the order of the subs array; null when subs is missing or empty, and any
     * entry whose read fails is left out.
     */
    private List<String> forumsIdList;

    /**
     * 关注人数
     */
    private int followers;

    /**
     * 排序号
     */
    private int orderId;

    /**
     * Read from the navimg key, not a key named icon.
     */
    private String icon;

    /**
     * Read from icon_app; BbsBoardList copies this value onto hot entries whose fup matches this
     * board's fid.
     */
    private String appIcon;

    /**
     * 当前板块的类型：默认0、推荐类型1
     */
    private int boardType;

    /**
     * 是否允许发帖
     */
    private boolean allowPost;

    /**
     * 是否允许回帖
     */
    private boolean allowReply;

    /**
     * 是否允许图片发帖
     */
    private boolean allowImagePost;

    /**
     * Kept as the raw dotColor string and never parsed here; it is empty when the key is absent.
     */
    private String dotColor;

    static final String GROUP = "group";


    public static final int TYPE_BOARD_NORMAL = 0;
    public static final int TYPE_BOARD_RECOMMEND = 1;

    /**
     * Holds both type values in ascending order, so each index equals its value (0 normal, 1
     * recommend).
     */
    public static final int[] BOARD_TYPE = {TYPE_BOARD_NORMAL, TYPE_BOARD_RECOMMEND};

    /**
     * Public mutable view state that the constructor never sets from JSON, so every new instance
     * starts true, including one built from null.
     */
    public boolean isExpanded = true;

    public BbsBoardInfo(JSONObject json) {
        // A null object returns at once, so strings stay null rather than empty, ints stay 0,
        // booleans stay false and boardType stays 0, which equals TYPE_BOARD_NORMAL.
        if (json == null) {
            return;
        }
        // The id comes from the forum_id key, not fid, and optString gives an empty string when
        // that key is missing.
        this.fid = json.optString("forum_id");
        this.fup = json.optString("fup");
        this.type = json.optString("type");
        this.name = json.optString("name");
        this.status = json.optString("status");
        this.displayorder = json.optString("displayorder");
        this.styleid = json.optString("styleid");
        this.threads = json.optString("threads");
        this.posts = json.optString("posts");
        this.todayposts = json.optString("todayposts");
        this.yesterdayposts = json.optString("yesterdayposts");
        this.rank = json.optString("rank");
        this.oldrank = json.optString("oldrank");
        this.lastpost = json.optString("lastpost");
        this.recommend = json.optString("recommend");
        this.favtimes = json.optString("favtimes");
        // Counts fall back to 0 when the key is absent or its value is not numeric.
        this.forumscount = json.optInt("forumscount", 0);
        this.threadsTotal = json.optInt("threads_total", 0);
        this.followers = json.optInt("focus_user_total",0);

        JSONArray tmpArray = json.optJSONArray("subs");
        if (null != tmpArray) {
            int size = tmpArray.length();
            // An empty array is handled like a missing one: neither list is created, so callers
            // get null rather than an empty list.
            if (size > 0) {
                forumsList = new ArrayList<BbsBoardInfo>();
                forumsIdList = new ArrayList<String>();
                for (int i = 0; i < size; i++) {
                    // Each id is read in its own try block, so an unreadable entry is logged and
                    // skipped while the rest are still collected; for example, three entries with
                    // the second failing give a two-element list.
                    try {
                        String sub_fid = tmpArray.getString(i);
                        forumsIdList.add(sub_fid);
                    }catch (JSONException e){
                        LogUtil.e(TAG,"error stack: " + e);
                    }
                }
            }
        }

        // optInt without a fallback gives 0 when orderid is missing.
        this.orderId = json.optInt("orderid");
        this.icon = json.optString("navimg");
        this.appIcon = json.optString("icon_app");
        // Every board starts as normal whatever the JSON holds; only setBoardType can mark it as
        // recommended.
        this.boardType = TYPE_BOARD_NORMAL;
        // Each permission is true only for the value 1: a missing key reads as 0, and a value such
        // as 2 also gives false.
        this.allowPost = json.optInt("allowPost") == 1;
        this.allowReply = json.optInt("allowReply") == 1;
        this.allowImagePost = json.optInt("allowImagePost") == 1;
        this.dotColor = json.optString("dotColor");
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getFup() {
        return fup;
    }

    public void setFup(String fup) {
        this.fup = fup;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDisplayorder() {
        return displayorder;
    }

    public void setDisplayorder(String displayorder) {
        this.displayorder = displayorder;
    }

    public String getStyleid() {
        return styleid;
    }

    public void setStyleid(String styleid) {
        this.styleid = styleid;
    }

    public String getThreads() {
        return threads;
    }

    public void setThreads(String threads) {
        this.threads = threads;
    }

    public String getPosts() {
        return posts;
    }

    public void setPosts(String posts) {
        this.posts = posts;
    }

    public String getTodayposts() {
        return todayposts;
    }

    public void setTodayposts(String todayposts) {
        this.todayposts = todayposts;
    }

    public String getYesterdayposts() {
        return yesterdayposts;
    }

    public void setYesterdayposts(String yesterdayposts) {
        this.yesterdayposts = yesterdayposts;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getOldrank() {
        return oldrank;
    }

    public void setOldrank(String oldrank) {
        this.oldrank = oldrank;
    }

    public String getLastpost() {
        return lastpost;
    }

    public void setLastpost(String lastpost) {
        this.lastpost = lastpost;
    }

    public String getRecommend() {
        return recommend;
    }

    public void setRecommend(String recommend) {
        this.recommend = recommend;
    }

    public String getFavtimes() {
        return favtimes;
    }

    public void setFavtimes(String favtimes) {
        this.favtimes = favtimes;
    }

    public int getForumscount() {
        return forumscount;
    }

    public void setForumscount(int forumscount) {
        this.forumscount = forumscount;
    }

    /**
     * Returns the stored list itself, so adding to the result changes this board.
     */
    public List<BbsBoardInfo> getForumsList() {
        return forumsList;
    }

    public void setForumsList(List<BbsBoardInfo> forumsList) {
        this.forumsList = forumsList;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public List<String> getForumsIdList() {
        return forumsIdList;
    }

    public void setForumsIdList(List<String> forumsIdList) {
        this.forumsIdList = forumsIdList;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(String appIcon) {
        this.appIcon = appIcon;
    }

    public int getBoardType() {
        return boardType;
    }

    public void setBoardType(int boardType) {
        this.boardType = boardType;
    }

    public boolean isAllowPost() {
        return allowPost;
    }

    public void setAllowPost(boolean allowPost) {
        this.allowPost = allowPost;
    }

    public boolean isAllowReply() {
        return allowReply;
    }

    public void setAllowReply(boolean allowReply) {
        this.allowReply = allowReply;
    }

    public boolean isAllowImagePost() {
        return allowImagePost;
    }

    public void setAllowImagePost(boolean allowImagePost) {
        this.allowImagePost = allowImagePost;
    }

    public String getDotColor() {
        return dotColor;
    }

    public void setDotColor(String dotColor) {
        this.dotColor = dotColor;
    }

    public int getThreadsTotal() {
        return threadsTotal;
    }

    public void setThreadsTotal(int threadsTotal) {
        this.threadsTotal = threadsTotal;
    }

    public int getFollowers() {
        return followers;
    }

    public void setFollowers(int followers) {
        this.followers = followers;
    }
}
