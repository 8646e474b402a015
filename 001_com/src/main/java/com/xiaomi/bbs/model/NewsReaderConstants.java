/*
 * Integer view-type codes for news list rows, numbered without gaps from 0 to 22, plus string tags
 * for content kinds. The numbering matters because NEWS_READER_TYPE_COUNT equals the highest code
 * plus one. A new code must take the next number and raise the count, or anything sized by the
 * count would miss it.
 */
package com.xiaomi.bbs.model;

public class NewsReaderConstants {

    // 普通新闻列表
    public static final int NEWS_READER_NORMAL_WITHOUT_TITLE = 0;
    /**
     * Codes 0 and 1 are both plain news rows that differ only in whether a title is shown. They
     * are distinct values and so distinct row types.
     */
    public static final int NEWS_READER_NORMAL_WITH_TITLE = 1;

    // 小组页的图文流
    public static final int NEWS_READER_IMAGE_FLOW = 2;

    // App 活动页
    public static final int NEWS_READER_ACTIVITY = 3;

    // 投票
    public static final int NEWS_READER_VOTING = 4;

    // 圈子置顶
    public static final int NEWS_READER_TOP = 5;

    //广告
    public static final int NEWS_READER_AD = 6;

    //轮播
    public static final int NEWS_READER_BANNER = 7;

    // 大图
    public static final int GLOBAL_SINGLE_IMAGE = 8;

    // webview
    public static final int NEWS_READER_WEBVIEW = 9;

    // video
    public static final int NEWS_READER_VIDEO = 10;


    // =============圈子排版===============================
    public static final int NEWS_READER_IMAGE_COVER = 11;
    //小组圈子帖子布局
    public static final int NEWS_READER_GALLERY_TYPE = 12;
    public static final int NEWS_READER_RUSH = 13;

    // 小组圈子文章
    public static final int NEWS_READER_ESSAY = 14;

    //置顶精华帖结尾或非置顶精华帖开头的布局
    public static final int NEWS_READER_TOP_EXCLUSIVE_END = 15;

    //  - END IN TOP，主持人/圈子/best的标题栏之后的anchor
    public static final int NEWS_READER_END_IN_TOP = 16;

    //广告多种类型滑动显示
    public static final int NEWS_READER_MARQUEE_VIEW = 17;

    // 热榜
    public static final int NEWS_READER_HOT_FORUM = 18;

    // 编辑精选
    public static final int NEWS_READER_EDITOR_SELECTION = 19;

    // 达人推荐
    public static final int NEWS_READER_TALENT_RECOMMENDATION = 20;

    // 板块页一级入口
    public static final int NEWS_READER_FIRST_ENTRANCE = 21;

    // =============圈子排版===============================

    public static final int NEWS_READER_BOARD_DETAIL_MORE = 22;
    //最后一个的类型+1
    public static final int NEWS_READER_TYPE_COUNT = 23;

    /**
     * These string tags are separate from the integer codes above, and nothing in this class maps
     * a tag to a view type.
     */
    public static final String TYPE_POST = "post";
    public static final String TYPE_BANNER = "banner";
    public static final String TYPE_RECOMMEND = "content_recommend";
    public static final String TYPE_FIRST_ENTRANCE = "first_entrance";
    public static final String TYPE_TEXT_CAROUSEL = "text_carousel";
    public static final String TYPE_IMAGE_AD = "image_ad";
    public static final String TYPE_VIDEO_AD = "video_ad";

}
