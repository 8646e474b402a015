/*
 * Builds thread-module requests: replies, comments, ratings, likes, detail and reply lists,
 * search, moderation and attachment links. Most methods fill a string map, choose an action name,
 * a version and sometimes a path suffix, then send it through ApiManager get, safe_post or upload.
 * mFunc1 maps the body into a BaseResult of the matching model; the nested classes are such
 * models. sendImage first preprocesses the image on the io scheduler and then uploads it, while
 * searchHot returns plain parsed JSON. LinkedHashMap keeps field insertion order and HashMap does
 * not.
 */
package com.xiaomi.bbs.model.api;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.xiaomi.bbs.activity.forum.model.BbsThreadDetail;
import com.xiaomi.bbs.activity.forum.model.BbsThreadDetailInfo;
import com.xiaomi.bbs.activity.forum.model.BbsThreadDetailList;
import com.xiaomi.bbs.activity.forum.model.BbsThreadReplyList;
import com.xiaomi.bbs.activity.forum.model.LikeResultBean;
import com.xiaomi.bbs.activity.forum.model.ReplyResult;
import com.xiaomi.bbs.activity.search.model.SearchResult;
import com.xiaomi.bbs.attachment.Attachment;
import com.xiaomi.bbs.attachment.AttachmentUtil;
import com.xiaomi.bbs.attachment.MessageType;
import com.xiaomi.bbs.model.BbsApiManager;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.util.Utils;
import com.xiaomi.bbs.widget.BbsRateItemInfo;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ThreadApi {

    private static String TAG = ThreadApi.class.getSimpleName();
    /**
     * Public so other code can name the same module; it is the first request argument for most
     * calls here.
     */
    public static final String module = "thread";
    private static final String VERSION_4 = "4";
    private static final String VERSION_12 = "12";
    private static final String VERSION_11 = "11";
    private static final String VERSION_10 = "10";
    private static final String VERSION_5 = "5";
    private static final String VERSION_6 = "6";

    public static class AddLikeResult {
        @SerializedName("add")
        @Expose
        public int add;
        @SerializedName("likeTotal")
        @Expose
        public int likeTotal;
    }

    /**
     * Response of the best-answer request; code, error and desc describe the outcome.
     */
    public static class BestAnswerResult {
        @SerializedName("error")
        @Expose
        public String error;
        @SerializedName("desc")
        @Expose
        public String desc;
        @SerializedName("code")
        @Expose
        public int code;
    }

    /**
     * Response of getattach, holding the attachment link string.
     */
    public static class DownloadUrlResult {
        @SerializedName("attachment")
        @Expose
        public String attachment;
    }

    // 查看星评
    public static Observable<BaseResult> getRateList(String tid) {
        // The response is typed as a map from string keys to lists of rate items.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("tid", tid);
        return ApiManager.get(module, "ratedetail", VERSION_4, params)
                .map(new mFunc1<BaseResult<Map<String, ArrayList<BbsRateItemInfo>>>>(
                        new TypeToken<BaseResult<Map<String, ArrayList<BbsRateItemInfo>>>>() {
                        }));
    }

    // 回贴
    public static Observable<BaseResult<ReplyResult>> sendReply(String message, List<Integer> images, String tid, String isQuote, String postId, String fid, String forward_to_feeling) {
        LogUtil.d(TAG, message);
        // The path suffix "miid/<user id>" reads the user id at call time.
        String path = "miid/" + LoginManager.getInstance().getUserId();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("tid", tid);
        params.put("message", message);
        // List.toString is sent, so images 12 and 34 become "[12, 34]"; images must not be null.
        params.put("images", images.toString());
        params.put("pid", postId);
        params.put("fid", fid);
        params.put("forward_to_feeling", forward_to_feeling);
        return ApiManager.safe_post(module, "newreply", VERSION_11, path,
                params).map(new mFunc1<ReplyResult>(ReplyResult.class));
    }

    // 发表随笔回复
    public static Observable<BaseResult<ReplyResult>> sendEssayReply(String message, String tid, String isQuote, String pid, String fid, String forward_to_feeling) {
        LogUtil.d(TAG, message);
        // Same request as sendReply but without an images field, and it uses version 10 instead of
        // 11.
        String path = "miid/" + LoginManager.getInstance().getUserId();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("tid", tid);
        params.put("message", message);
        params.put("pid", pid);
        params.put("fid", fid);
        params.put("forward_to_feeling", forward_to_feeling);
        return ApiManager.safe_post(module, "newreply", VERSION_10, path,
                params).map(new mFunc1<ReplyResult>(ReplyResult.class));
    }

    public static Observable<BaseResult> sendImage(String imagePath, String fid) {
        // The "fid/<fid>" suffix is both logged and used as the upload path.
        final String path = "fid/" + fid;
        // subscribeOn(io) moves the attachment lookup, preprocessing and upload off the
        // subscribing thread.
        return Observable.just(imagePath)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<File>>() {
                    @Override
                    public Observable<File> call(String image) {
                        // info[0] is used as the local file path and info[1] as the first
                        // Attachment argument.
                        String[] info = AttachmentUtil.getAttachmentInfo(MessageType.IMAGE, image);
                        if (info == null) {
                            LogUtil.d(TAG, "failed to get the attachment info: " + path);
                        }
                        File file = new File(info[0]);
                        String name = file.getName();
                        Attachment att = new Attachment(info[1], name, null, info[0],
                                file.length(), 0, "", "");
                        try {
                            // If preprocessing throws IOException, the trace is printed and the
                            // chain carries on with att.localPath as it stands.
                            Utils.Attachments.preprocessFile(att, MessageType.IMAGE, 1);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        LogUtil.d("mbbs_debug", "path:" + path);
                        LogUtil.d("mbbs_debug", "att.localPath:" + att.localPath);
                        // The upload reads att.localPath after preprocessing rather than info[0].
                        return Observable.just(new File(att.localPath));
                    }
                }).flatMap(new Func1<File, Observable<ResponseBody>>() {
                    @Override
                    public Observable<ResponseBody> call(File file) {
                        // Sends one file and no extra fields.
                        return ApiManager.upload(module, "newimage", VERSION_4, path, new File[]{file}, null, false);
                    }
                }).map(new mFunc1<BaseResult<BbsApiManager.SendImageResult>>(new TypeToken<BaseResult<BbsApiManager.SendImageResult>>() {
                }));
    }

    // 发出评论的接口, 用pid, 回复某条评论
    public static Observable<BaseResult> sendRemark(String replyMessage, String tid, String pid) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("message", replyMessage);
        params.put("tid", tid);
        // Without a pid, only message and tid are sent.
        if (!TextUtils.isEmpty(pid))
            params.put("pid", pid);

        return ApiManager.safe_post(module, "addcomment", VERSION_4, null, params)
                .map(new mFunc1<BaseResult<Object>>(new TypeToken<BaseResult<Object>>() {
                }));
    }

    // 发出星星评分，进行星评
    public static Observable<BaseResult> sendRate(String content, int score, String tid, String pid) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("tid", tid);
        // The score is sent as a decimal string.
        params.put("score", String.valueOf(score));
        params.put("message", content);
        return ApiManager.safe_post(module, "addrate", VERSION_4, null, params)
                .map(new mFunc1<BaseResult<Object>>(new TypeToken<BaseResult<Object>>() {
                }));
    }

    public static Observable<BaseResult> getDetailInfoOfThread(String tId, String authorId, String submit, int page, int size, boolean refresh, int position, String postIds, int sortMode) {
        // All values are strings. authorid is added only when non-empty, refresh "1" only when
        // refresh is true, post_ids whenever it is non-null (even ""), and position only when
        // non-zero. For page 2, size 20, refresh false, null postIds, sort 1 and position 0, the
        // fields are tid, page=2, offset=20, sort=1 and dummy.
        Map params = new LinkedHashMap();
        params.put("tid", tId);
        params.put("page", "" + page);
        params.put("offset", "" + size);
        if (!TextUtils.isEmpty(authorId))
            params.put("authorid", authorId);

        if (refresh)
            params.put("refresh", "1");
        if (postIds != null)
            params.put("post_ids", postIds);
        params.put("sort", String.valueOf(sortMode));
        if (position != 0)
            params.put("position", String.valueOf(position));
        params.put("dummy", ApiManager.dummy());

        return ApiManager.get(module, "postdetail", VERSION_6, params)
                .map(new mFunc1<BaseResult<BbsThreadDetailList>>(new TypeToken<BaseResult<BbsThreadDetailList>>() {
                }));
    }


    public static Observable<BaseResult> like(String tid, String pid, boolean like, String fid) {
        Map<String, String> params = new HashMap<>();
        params.put("tid", tid);
        params.put("pid", pid);
        params.put("authorid", fid);
        // like true gives path "mod/like", and false gives "mod/tread"; the body's mod field is
        // sent empty because the mode travels in the path.
        String path = String.format("mod/%s", like ? "like" : "tread");
        params.put("mod", "");
        return ApiManager.safe_post(module, "addLike", VERSION_10, path, params).map(new mFunc1<AddLikeResult>(AddLikeResult.class));
    }

    public static Observable<BaseResult> setBestAnswer(String tid, String pid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("thread_id", tid);
        params.put("post_id", pid);
        // Uses the single-path safe_post overload with a fixed path and the thread_id/post_id
        // keys, not module/action/version.
        return ApiManager.safe_post("v1/forum/setbestanswer", params).map(new mFunc1<BestAnswerResult>(BestAnswerResult.class));
    }

    public static Observable<BaseResult> likeThread(String tid) {
        Map<String, String> params = new HashMap<>();
        params.put("tid", tid);
        // The mode is fixed to "mod/like"; there is no unlike variant here.
        return ApiManager.safe_post(module, "likethread", VERSION_11, "mod/like", params).map(new mFunc1<LikeResultBean>(LikeResultBean.class));
    }


    public static Observable<BaseResult> newReply(String tid, String pid, String replyTo, String fid, String authorId, String message) {
        Map<String, String> params = new HashMap<>();
        params.put("thread_id", tid);
        params.put("post_id", pid);
        // thread_id, post_id and message are always sent; the three reply-target fields are added
        // only when non-empty.
        if (!TextUtils.isEmpty(replyTo))
            params.put("replied_reply_id", replyTo);
        if (!TextUtils.isEmpty(fid))
            params.put("replied_user_id", fid);
        if (!TextUtils.isEmpty(authorId))
            params.put("create_user_id", authorId);
        params.put("message", message);
        LogUtil.d(TAG, params.toString());

        // The body is mapped into a plain Map with no model class.
        return ApiManager.safe_post(module, "postreply", VERSION_10, "mod/add", params).map(new mFunc1<Map>(Map.class));
    }

    public static Observable<BaseResult<BbsThreadDetailInfo>> getAllReply(String tid, String pid) {
        Map<String, String> params = new HashMap<>();
        params.put("tid", tid);
        params.put("pid", pid);
        // Uses the same "postreply" action as newReply; the "mod/getpostdetailinfo" suffix selects
        // fetching instead of adding.
        return ApiManager.safe_post(module, "postreply", VERSION_10, "mod/getpostdetailinfo", params).map(new mFunc1<BbsThreadDetailInfo>(BbsThreadDetailInfo.class));
    }


    public static Observable<JSONObject> searchHot() {
        // Sends an empty field map and skips mFunc1. A read or JSON parse failure is rethrown as
        // RuntimeException, so it arrives through onError.
        return ApiManager.safe_post(module, "search", VERSION_5, "type/hot", Collections.<String, String>emptyMap())
                .map(new Func1<ResponseBody, JSONObject>() {
                    @Override
                    public JSONObject call(ResponseBody responseBody) {
                        try {
                            return new JSONObject(responseBody.string());
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
    }

    public static Observable<BaseResult> search(String keyword, int order, int page) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("type", "thread");
        params.put("keyword", keyword);
        params.put("order", String.valueOf(order));

        params.put("page", String.valueOf(page));
        // The page size is fixed at 10 results.
        params.put("offset", String.valueOf(10));

        return ApiManager.get(module, "search", VERSION_5, params).map(new mFunc1<SearchResult>(SearchResult.class));
    }

    public static Observable<BaseResult> getThreadDetail(String tId) {
        Map<String, String> params = new HashMap<>();
        params.put("tid", tId);
        return ApiManager.get(module, "threaddetail", VERSION_12, params).map(new mFunc1<BbsThreadDetail>(BbsThreadDetail.class));
    }

    public static Observable<BaseResult> getThreadReplyList(String tid, int page, int size, int orderType) {
        // The page size goes under "size" here, while postdetail uses "offset".
        Map params = new HashMap();
        params.put("tid", tid);
        params.put("page", "" + page);
        params.put("size", "" + size);
        params.put("sort", "" + orderType);
        return ApiManager.get(module, "postlist", VERSION_12, params).map(new mFunc1<BbsThreadReplyList>(BbsThreadReplyList.class));
    }

    public static Observable<BaseResult> deleteThread(String tid, String fid, String reason) {
        Map<String, String> params = new HashMap<>();
        params.put("tid", tid);
        params.put("fid", fid);
        params.put("reason", reason);

        // tid, fid and reason are sent as given, including null or empty values.
        return ApiManager.safe_post(module, "delete", VERSION_11, null, params).map(new mFunc1<Object>(Object.class));
    }

    public static Observable<BaseResult> manageThread(String operation, String threadId, String forumId) {
        Map<String, String> params = new HashMap<>();
        params.put("operation", operation);
        params.put("thread_id", threadId);
        params.put("forum_id", forumId);
        // This moderation action is sent as a GET with the operation name as a field.
        return ApiManager.get(module, "manage", VERSION_11, params).map(new mFunc1<Object>(Object.class));
    }

    public static Observable<BaseResult> deletePost(String postId) {
        Map<String, String> params = new HashMap<>();
        params.put("post_id", postId);
        return ApiManager.safe_post(module, "deletepost", VERSION_11, null, params).map(new mFunc1<Object>(Object.class));
    }

    public static Observable<BaseResult> getDownloadUrl(String aid) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("aid", aid);
        // Uses the five-argument get overload with a trailing null.
        return ApiManager.get(module, "getattach", VERSION_12, params, null).map(new mFunc1<DownloadUrlResult>(DownloadUrlResult.class));
    }
}
