/*
 * Holds one forum post parsed from a JSON object: its ids, author data, like and dislike state,
 * counters, and a body split into typed fragments. The JSON constructor fills every field in one
 * pass. It builds the fragment list from "content" and nested comments from "commentlist", reads
 * the optional "activity", "voting", "rush" and "rate" blocks, and builds hot replies by calling
 * itself on each entry. Keys missing from the JSON leave the field at its initializer or at the
 * default that optString, optInt, optLong or optBoolean returns. getMessage builds a plain-text
 * body from the fragments on first use and caches it in message.
 */
package com.xiaomi.bbs.model;

import android.text.TextUtils;

import com.xiaomi.bbs.util.Coder;
import com.xiaomi.bbs.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BbsThreadDetailInfo {
    private static final String TAG = "BbsThreadDetailInfo";

    private String pid; // 贴子id
    private String fid; // 子版块id
    private String fname; // 子版块名称
    private String tid; // 主题id
    /**
     * Acts as a mode flag during parsing: with 0, quotes are stored in quiteSubject and
     * quiteContent; with 1, a quote becomes a quote fragment and image sizes are kept exactly as
     * given.
     */
    private int first; // 是否是主题
    private String author; // 作者昵称
    private String authorgroup; //用户组
    private int vipLevel = 0;//  会员类型
    private int uvipLevel = 0;//会员等级
    private long likeCount = 0;//点赞数
    /**
     * Set from like_status: 1 sets liked and 2 sets disliked, so the JSON constructor never sets
     * both.
     */
    private boolean liked; //已点赞
    private long dislikeCount = 0;//踩帖数
    private boolean disliked; //已踩

    private String authorid; // 作者id
    private String subject; // 主题标题
    private long dateline; // 发表时间
    /**
     * Starts as "" so getMessage can tell the body has not been built yet and can append to it.
     */
    private String message = ""; // 内容
    private int position = 0; // 楼层号
    private String stamp;
    private int viewCount; // 查看数
    private int replyCount; // 回复数
    /**
     * During parsing the first non-empty quote goes here and each later one overwrites
     * quiteContent, so the last one wins.
     */
    private String quiteSubject = ""; // 引用主题
    private String quiteContent = ""; // 引用内容
    /**
     * Never read from JSON; it changes only through setPage.
     */
    private int page = 0; // 所在页
    private boolean posi = false;
    /**
     * The initial 1 survives only with the no-arg constructor or a null JSON object, because the
     * JSON constructor overwrites it with optInt, which yields 0 when "lcid" is absent.
     */
    private int lcid = 1;
    private boolean digest = false; // 是否是精华帖
    private String tags;//话题标签
    private BbsActivity bbsActivity;//活动内容
    private BbsVoting bbsVoting;//投票内容
    private BbsRush bbsRush;//抢购内容
    private String authorAvatarUrl;
    /**
     * Null when "content" is absent, but created as an empty list when "content" is an empty
     * array.
     */
    private List<MsgFrag> msgFragList;
    /**
     * Unlike msgFragList, this stays null when "commentlist" is present but empty.
     */
    private List<RemarkFrag> remarkFragList;

    /**
     * Read from the same "replies" key as replyCount, so both hold the same value after parsing.
     */
    private int replies;//回帖数
    private boolean haslong;//是否有长帖
    private String device;//发帖渠道
    private int status; // 状态

    private BbsRate bbsRate;
    /**
     * Each entry is a full instance built by the same JSON constructor.
     */
    private List<BbsThreadDetailInfo> hotReplyList;
    /**
     * Filled from the "activity" object; bbsActivity stays null when that object is absent.
     */
    public static class BbsActivity{
        public int status; //活动状态
        public String cover; //活动封面
        public String type; //活动类型
        public String address; //活动地点
        public String starttime; //活动开始时间
        public String endtime; //活动结束时间
        public String users;
        public String cost;
        public String credit;
        public String supplies;//提供物
        public String allowed;
        public String reviewimage1;//现场图
        public String reviewimage2;//现场图
        public String reviewimage3;//现场图
        public String reviewimage4;//现场图
        /**
         * Read from "review_tid".
         */
        public int reviewTid; //现场图主题id
        public int my; // 申请状态

    }
    public static class BbsActivitySubmit{
        public String gender;
        public String name;
        public String qq; // qq
        public String mitalk; // mitalk
        public String phone; // 电话
        public String mail; // 邮箱
        public String reason;
        public String address;
    }
    /**
     * Filled from the "voting" object; list stays null when "list" is missing or empty.
     */
    public static class BbsVoting{
        public int status;//投票状态
        public int maxSelected;//最多投票
        public int totalUser;//总用户数
        public int my;//投票
        public boolean voteVisible;//是否可见
        public List<BbsVotingItem> list;

    }
    public static class BbsVotingItem{
        public int poid; // 投票
        public String cover;
        public String title;
        public String amount;
        /**
         * Kept as the raw string from the JSON and not parsed into a number.
         */
        public String persent;

    }
    /**
     * Filled from "start_time" and "end_time" as longs; bbsRush stays null without a "rush"
     * object.
     */
    public static class BbsRush{
        public long startTime;//开始时间
        public long endTime;  //结束时间
        public String supplies;  //提供物
    }

    /**
     * rateScore comes from inside "rate", while rateTimes is read from the post's own "ratetimes"
     * key.
     */
    public static class BbsRate{
        public int rateScore; //评分
        public int rateTimes; //评分次数
        /**
         * Null unless "top" exists, rateTimes is positive and "top" has at most five entries.
         */
        public List<BbsRateItem> rateList;
    }

    public static class BbsRateItem{
        public String author;
        public String avatar;//头像
        public String authorid;//authorid
    }

    public static class RemarkFrag {
        public String id; // 楼中楼id
        public String author; // 楼中楼作者
        public String authorid; // 楼中楼作者id
        public long dateline; // 楼中楼回复时间
        public String comment; // 楼中楼回复内容
    }

    /**
     * Each content element yields at most one fragment, and the order of checks in the constructor
     * decides which type it gets.
     */
    public enum MsgType {
        text, image, face, hide_txt, attachment, video, quote, html, link
    }

    /**
     * content holds the text or address for most types; name holds the attachment name or link
     * title; size is set only for attachments; width and height only for images and faces.
     */
    public static class MsgFrag {
        public MsgType type;
        public String name;
        public String content;
        public long size;
        public int width = 0;
        public int height = 0;
    }

    /**
     * Leaves every field at its initializer; for example lcid is 1 and message is "".
     */
    public BbsThreadDetailInfo() {
    }

    /**
     * A null argument returns at once, giving the same state as the no-arg constructor.
     */
    public BbsThreadDetailInfo(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        pid = jsonObject.optString("post_id");
        fid = jsonObject.optString("forum_id");
        fname = jsonObject.optString("forum_name");
        tid = jsonObject.optString("thread_id");
        first = jsonObject.optInt("first");
        author = jsonObject.optString("author");
        likeCount = jsonObject.optLong("like_count");
        dislikeCount = jsonObject.optLong("tread_count");
        // like_status is read twice: 1 means liked, 2 means disliked, and any other value leaves
        // both false.
        liked = ((jsonObject.optInt("like_status") == 1));
        disliked = ((jsonObject.optInt("like_status") == 2));
        authorid = jsonObject.optString("authorid");
        subject = jsonObject.optString("subject");
        dateline = jsonObject.optLong("dateline");
        position = jsonObject.optInt("position");
        posi = jsonObject.optBoolean("posi");
        lcid = jsonObject.optInt("lcid");
        viewCount = jsonObject.optInt("views");
        replyCount = jsonObject.optInt("replies");
        authorAvatarUrl = jsonObject.optString("avatar");
        // Any positive digest value counts, so 1 and 2 both give true.
        digest = jsonObject.optInt("digest") > 0;
        tags = jsonObject.optString("tags");
        vipLevel = jsonObject.optInt("uviptype");
        uvipLevel = jsonObject.optInt("uviplevel");
        authorgroup = jsonObject.optString("authorgroup");
        stamp = jsonObject.optString("stamp");
        replies = jsonObject.optInt("replies");
        // Only exactly 1 counts; 2 gives false.
        haslong = (jsonObject.optInt("haslong")==1);
        device = jsonObject.optString("channel_id");
        status = jsonObject.optInt("status");
        JSONArray jsonArray = jsonObject.optJSONArray("content");
        if (jsonArray != null) {
            int messageSize = jsonArray.length();
            // A non-null array always gets a list here, even with zero elements.
            if (messageSize >= 0) {
                msgFragList = new ArrayList<MsgFrag>();
                for (int i = 0; i < messageSize; ++i) {
                    MsgFrag msgFrag = new MsgFrag();
                    // The try sits inside the loop, so a non-object element makes getJSONObject
                    // throw, gets logged and is skipped while later elements are still parsed.
                    try {
                        JSONObject object = jsonArray.getJSONObject(i);

                        String quite = object.optString("quote");
                        // With first == 0 a quote is captured into the two fields and does not
                        // become a fragment. For elements quoting "A", "B" and "C", quiteSubject
                        // is "A" and quiteContent is "C".
                        if (!TextUtils.isEmpty(quite) && first == 0) {
                            if (TextUtils.isEmpty(quiteSubject)) {
                                quiteSubject = quite;
                            } else {
                                quiteContent = quite;
                            }
                        }

                        // Trimming makes whitespace-only text count as empty, so such an element
                        // falls through to the later checks.
                        String text = object.optString("txt").trim();
                        String hide_txt = object.optString("hide_txt");
                        String image = object.optString("img");
                        String face = object.optString("face");
                        String attachment = object.optString("attach");
                        String video = object.optString("video");
                        String html = object.optString("html");
                        String linkTitle = object.optString("link_title");
                        String linkUrl = object.optString("link_url");

                        // The checks run in order txt, hide_txt, img, face, attach, video, quote
                        // (only when first == 1), html, link_title. The first non-empty key
                        // decides the fragment; an element with none of them adds nothing.
                        if (!TextUtils.isEmpty(text)) {
                            msgFrag.type = MsgType.text;
                            msgFrag.content = text;
                            msgFragList.add(msgFrag);
                        } else if (!TextUtils.isEmpty(hide_txt)) {
                            msgFrag.type = MsgType.hide_txt;
                            msgFrag.content = hide_txt;
                            msgFragList.add(msgFrag);
                        } else if (!TextUtils.isEmpty(image)) {
                            msgFrag.type = MsgType.image;
                            msgFrag.content = image;
                            // When first is not 1, a missing or zero dimension becomes
                            // Coder.dip2px(85), each one on its own; width 0 with height 300 gives
                            // width dip2px(85) and height 300. When first is 1, zeros are kept.
                            if (first != 1) {
                                msgFrag.width = object.optInt("width") == 0 ? Coder
                                        .dip2px(85) : object
                                        .optInt("width");
                                msgFrag.height = object.optInt("height") == 0 ? Coder
                                        .dip2px(85) : object
                                        .optInt("height");
                            } else {
                                msgFrag.width = object.optInt("width");
                                msgFrag.height = object.optInt("height");
                            }
                            msgFragList.add(msgFrag);
                        } else if (!TextUtils.isEmpty(face)) {
                            msgFrag.type = MsgType.face;
                            msgFrag.content = face;
                            msgFrag.width = object.optInt("width");
                            msgFrag.height = object.optInt("height");
                            msgFragList.add(msgFrag);
                        } else if (!TextUtils.isEmpty(attachment)) {
                            // The attach value becomes the display name; the address and byte size
                            // come from the separate "url" and "size" keys.
                            msgFrag.type = MsgType.attachment;
                            msgFrag.name = attachment;
                            msgFrag.content = object.optString("url");
                            msgFrag.size = object.optLong("size");
                            msgFragList.add(msgFrag);
                        } else if (!TextUtils.isEmpty(video)) {
                            msgFrag.type = MsgType.video;
                            msgFrag.content = video;
                            msgFragList.add(msgFrag);
                        } else if (!TextUtils.isEmpty(quite) && first == 1) {
                            msgFrag.type = MsgType.quote;
                            msgFrag.content = quite;
                            msgFragList.add(msgFrag);
                        } else if (!TextUtils.isEmpty(html)) {
                            msgFrag.type = MsgType.html;
                            msgFrag.content = html;
                            msgFragList.add(msgFrag);
                        } else if (!TextUtils.isEmpty(linkTitle)) {
                            msgFrag.type = MsgType.link;
                            msgFrag.name = linkTitle;
                            msgFrag.content = linkUrl;
                            msgFragList.add(msgFrag);
                        }

                    } catch (JSONException e) {
                        LogUtil.e(TAG, "error stack: " + e);
                    }
                }
            }
        }

        JSONArray remarkListArray = jsonObject.optJSONArray("commentlist");

        if (remarkListArray != null) {
            int remarkListSize = remarkListArray.length();
            // Requires at least one entry, so an empty "commentlist" leaves remarkFragList null.
            if (remarkListSize > 0) {
                remarkFragList = new ArrayList<RemarkFrag>();
                for (int i = 0; i < remarkListSize; ++i) {
                    RemarkFrag remarkFrag = new RemarkFrag();
                    // As with content, a non-object entry is logged and skipped and the rest are
                    // still read.
                    try {
                        JSONObject object = remarkListArray.getJSONObject(i);
                        remarkFrag.id = object.optString("id");
                        remarkFrag.author = object.optString("author");
                        remarkFrag.comment = object.optString("comment");
                        remarkFrag.authorid = object.optString("authorid");
                        remarkFrag.dateline = object.optLong("dateline");
                        remarkFragList.add(remarkFrag);
                    } catch (JSONException e) {
                        LogUtil.e(TAG, "error stack: " + e);
                    }
                }
            }
        }

        JSONObject activityObejct = jsonObject.optJSONObject("activity");
        if(activityObejct!=null){
            BbsActivity ba = new BbsActivity();
            ba.status = activityObejct.optInt("status");
            ba.cover = activityObejct.optString("cover");
            ba.type = activityObejct.optString("type");
            ba.address = activityObejct.optString("address");
            ba.starttime = activityObejct.optString("starttime");
            ba.endtime = activityObejct.optString("endtime");
            ba.users = activityObejct.optString("users");
            ba.cost = activityObejct.optString("cost");
            ba.credit = activityObejct.optString("credit");
            ba.supplies = activityObejct.optString("supplies");
            ba.allowed = activityObejct.optString("allowed");
            ba.reviewimage1=activityObejct.optString("reviewimage1");
            ba.reviewimage2=activityObejct.optString("reviewimage2");
            ba.reviewimage3=activityObejct.optString("reviewimage3");
            ba.reviewimage4=activityObejct.optString("reviewimage4");
            ba.reviewTid=activityObejct.optInt("review_tid");
            ba.my=activityObejct.optInt("my");
            bbsActivity=ba;
        }

        JSONObject votingObejct = jsonObject.optJSONObject("voting");
        if(votingObejct!=null){
            BbsVoting bv = new BbsVoting();
            bv.status = votingObejct.optInt("status");
            bv.maxSelected=votingObejct.optInt("max_selected");
            bv.totalUser=votingObejct.optInt("total_user");
            bv.my = votingObejct.optInt("my");
            // Only exactly 1 makes the vote visible.
            bv.voteVisible=(votingObejct.optInt("vote_visible")==1);
            JSONArray votingListArray=votingObejct.optJSONArray("list");
            if(votingListArray!=null){
                if(votingListArray.length()>0){

                    List<BbsVotingItem> bbsVotingItemList=new ArrayList<BbsVotingItem>();
                    for(int n=0;n<votingListArray.length();n++){
                        JSONObject object=votingListArray.optJSONObject(n);
                        BbsVotingItem bvi = new BbsVotingItem();
                        bvi.poid=object.optInt("poid");
                        bvi.cover=object.optString("cover");
                        bvi.title=object.optString("title");
                        bvi.amount=object.optString("amount");
                        bvi.persent=object.optString("persent");

                        bbsVotingItemList.add(bvi);
                    }
                    bv.list = bbsVotingItemList;
                }
            }

            bbsVoting=bv;
        }

        JSONObject rushObject = jsonObject.optJSONObject("rush");
        if (rushObject != null) {
            BbsRush br = new BbsRush();
            br.startTime = rushObject.optLong("start_time");
            br.endTime = rushObject.optLong("end_time");
            br.supplies = rushObject.optString("supplies");
            bbsRush = br;
        }

        JSONObject rateObject = jsonObject.optJSONObject("rate");

        if (rateObject != null) {
            BbsRate rate = new BbsRate();
            rate.rateScore =rateObject.optInt("score");
            // Read from jsonObject, not rateObject, so a "ratetimes" key inside "rate" is ignored.
            rate.rateTimes =jsonObject.optInt("ratetimes");
            JSONArray topArray = rateObject.optJSONArray("top");

            // A "top" array with more than five entries, or a rateTimes of zero, leaves rateList
            // null while bbsRate is still set.
            if ( topArray != null  && rate.rateTimes>0 && topArray.length()<=5) {
                // The capacity of 5 matches the length limit in the check above.
                rate.rateList = new ArrayList<BbsRateItem>(5);
                for(int i=0;i<topArray.length();i++){
                    JSONObject jobj = topArray.optJSONObject(i);
                    BbsRateItem ri = new BbsRateItem();
                    ri.author = jobj.optString("author");
                    ri.authorid = jobj.optString("authorid");
                    ri.avatar = jobj.optString("avatar");
                    rate.rateList.add(ri);
                }
            }
            bbsRate = rate;
        }


        JSONArray hotReplyArray = jsonObject.optJSONArray("hot_reply");

        // An empty array leaves hotReplyList null instead of an empty list.
        if ( hotReplyArray != null && hotReplyArray.length()>0) {
            hotReplyList = new ArrayList<BbsThreadDetailInfo>();
            for(int i=0;i<hotReplyArray.length();i++){
                // optJSONObject returns null for a non-object entry, and the constructor returns
                // early on null, so such an entry becomes an instance with default fields instead
                // of being dropped.
                hotReplyList.add(new BbsThreadDetailInfo(hotReplyArray.optJSONObject(i)));
            }

        }

    }


    /**
     * Replaces the fragment list but keeps any message already built, so getMessage keeps
     * returning the old text once it is non-empty.
     */
    public void setFragList(List<MsgFrag> msgFrags){
        msgFragList=msgFrags;

    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    /**
     * Reads and writes the same first field as getFirst and setFirst.
     */
    public int getFist() {
        return first;
    }

    public void setFist(int first) {
        this.first = first;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAuthorid() {
        return authorid;
    }

    public void setAuthorid(String authorid) {
        this.authorid = authorid;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public long getDateline() {
        return dateline;
    }

    public void setDateline(long dateline) {
        this.dateline = dateline;
    }

    /**
     * Builds the body only while message is empty, adding each text fragment's content and each
     * link fragment's name followed by "\n". Image, face and other fragments are skipped, so text
     * "Hi", an image and link "Docs" give "Hi\nDocs\n". The result is cached, and later calls
     * return it as is.
     */
    public String getMessage() {
        if (TextUtils.isEmpty(message) && msgFragList != null
                && msgFragList.size() > 0) {
            for (MsgFrag fragItem : msgFragList) {
                if (fragItem.type == MsgType.text) {
                    message += fragItem.content + "\n";
                } else if (fragItem.type == MsgType.link) {
                    message += fragItem.name + "\n";
                }
            }
        }
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }


    /**
     * Returns the field itself, so changes a caller makes to the list also change this post's
     * fragments.
     */
    public List<MsgFrag> getMsgFragList() {
        return msgFragList;
    }


    public int getFirst() {
        return first;
    }

    public void setFirst(int first) {
        this.first = first;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public String getQuiteSubject() {
        return quiteSubject;
    }

    public void setQuiteSubject(String quiteSubject) {
        this.quiteSubject = quiteSubject;
    }

    public String getQuiteContent() {
        return quiteContent;
    }

    public void setQuiteContent(String quiteContent) {
        this.quiteContent = quiteContent;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Holds the "posi" boolean as read; nothing else in this class uses it.
     */
    public boolean getPosi() {
        return posi;
    }

    public void setPosi(boolean posi) {
        this.posi = posi;
    }

    public boolean isDigest(){
    	return digest;
    }
    public void setDigest(boolean _digest){
    	digest=_digest;
    }
    public int getLcid() {
        return lcid;
    }

    public void setLcid(int lcid) {
        this.lcid = lcid;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    /**
     * Backed by the "avatar" key from the JSON.
     */
    public String getAuthorAvtarUrl() {
        return authorAvatarUrl;
    }

    public void setAuthorAvtarUrl(String authorAvatarUrl) {
        this.authorAvatarUrl = authorAvatarUrl;
    }

    public List<RemarkFrag> getRemarkFragList() {
        return remarkFragList;
    }

    public void setRemarkFragList(List<RemarkFrag> remarkFragList) {
        this.remarkFragList = remarkFragList;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public BbsActivity getBbsActivity() {
        return bbsActivity;
    }

    public void setBbsActivity(BbsActivity bbsActivity) {
        this.bbsActivity = bbsActivity;
    }

    public BbsVoting getBbsVoting() {
        return bbsVoting;
    }

    public void setBbsVoting(BbsVoting bbsVoting) {
        this.bbsVoting = bbsVoting;
    }

    public BbsRush getBbsRush() {
        return bbsRush;
    }

    public void setBbsRush(BbsRush bbsRush) {
        this.bbsRush = bbsRush;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public int getUvipLevel() {
        return uvipLevel;
    }

    public void setUvipLevel(int uviplevel) {
        this.uvipLevel = uviplevel;
    }

    public String getAuthorgroup() {
        return authorgroup;
    }

    public void setAuthorgroup(String authorgroup) {
        this.authorgroup = authorgroup;
    }

    public String getStamp(){
        return stamp;
    }

    public void setStamp(String stamp){
        this.stamp=stamp;
    }

    public long getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(long likeCount) {
        this.likeCount = likeCount;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public long getDislikeCount() {
        return dislikeCount;
    }

    public void setDislikeCount(long dislikeCount) {
        this.dislikeCount = dislikeCount;
    }
    public boolean isDisliked() {
        return disliked;
    }

    public void setDisliked(boolean disliked) {
        this.disliked = disliked;
    }

    public BbsRate getBbsRate() {
        return bbsRate;
    }

    public void setBbsRate(BbsRate bbsRate) {
        this.bbsRate = bbsRate;
    }

    public List<BbsThreadDetailInfo> getHotReplyList() {
        return hotReplyList;
    }

    public void setHotReplyList(List<BbsThreadDetailInfo> hotReplyList) {
        this.hotReplyList = hotReplyList;
    }


    /**
     * Same source as getReplyCount, since both fields are read from "replies".
     */
    public int getReplies(){
        return replies;
    }
    public void setReplies(int replies){
        this.replies=replies;
    }
    public boolean isHaslong(){
        return haslong;
    }
    public void setHaslong(boolean haslong){
        this.haslong=haslong;
    }
    /**
     * Holds the value of "channel_id".
     */
    public String getDevice(){
        return device;
    }
    public void setDevice(String device){
        this.device=device;
    }
    public int getStatus() {
        return status;
    }
    public void setStatus(int status) {
        this.status = status;
    }
}
