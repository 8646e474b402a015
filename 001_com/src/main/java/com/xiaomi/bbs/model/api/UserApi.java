/*
 * Wraps the forum's user-related HTTP endpoints as RxJava Observables for profiles, messages,
 * sign-in, posts, votes, activities, coins and goods. Most methods put request parameters into a
 * map and hand it to ApiManager.get or ApiManager.safe_post, either with the "user" module, an
 * endpoint name and a version string, or with a raw path. The returned ResponseBody is then mapped
 * into a result, usually by mFunc1 given a class or a Gson TypeToken, and in a few places by
 * hand-written org.json parsing. The class keeps no state of its own that changes. Several methods
 * read the logged-in user's id from LoginManager, and some overloads fetch that id and delegate to
 * a variant that takes a miid.
 */
package com.xiaomi.bbs.model.api;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.xiaomi.bbs.activity.forum.ForumActivityApplyFragment;
import com.xiaomi.bbs.activity.forum.model.EssayRecommendUserInfo;
import com.xiaomi.bbs.activity.forum.model.UserEssayData;
import com.xiaomi.bbs.activity.forum.row.ForumActivityRow;
import com.xiaomi.bbs.activity.forum.row.ForumVoteRow;
import com.xiaomi.bbs.activity.member.model.WelfareResult;
import com.xiaomi.bbs.activity.product.model.ExchangeResult;
import com.xiaomi.bbs.activity.sign.model.CalendarValue;
import com.xiaomi.bbs.activity.sign.model.NewSignHomeEntity;
import com.xiaomi.bbs.activity.sign.model.TaskList;
import com.xiaomi.bbs.activity.usercenter.model.CoinLogResult;
import com.xiaomi.bbs.activity.usercenter.model.ExpLogResult;
import com.xiaomi.bbs.activity.usercenter.model.UserCenterConfig;
import com.xiaomi.bbs.activity.usercenter.model.UserCenterSection;
import com.xiaomi.bbs.model.BbsUserInfoDetail;
import com.xiaomi.bbs.model.DispatchActionEntity;
import com.xiaomi.bbs.model.FavoriteListItem;
import com.xiaomi.bbs.model.Goods;
import com.xiaomi.bbs.model.MyForumListInfo;
import com.xiaomi.bbs.model.NewSignResult;
import com.xiaomi.bbs.model.NewsThreadList;
import com.xiaomi.bbs.model.PostListInfo;
import com.xiaomi.bbs.model.PrivateMsgInfo;
import com.xiaomi.bbs.model.QiandaoInfo;
import com.xiaomi.bbs.model.ReplyThreadDataInfo;
import com.xiaomi.bbs.model.SignResult;
import com.xiaomi.bbs.model.SystemMsgInfo;
import com.xiaomi.bbs.model.UserQandAList;
import com.xiaomi.bbs.model.UserThreadList;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Func1;

public class UserApi {
    /**
     * Module name passed first to ApiManager by the module-based calls; methods that pass a path
     * such as "/v1/user/..." instead do not use it.
     */
    public static final String module = "user";
    private static final String TAG = UserApi.class.getSimpleName();

    /**
     * Version strings sent with each endpoint; the same endpoint can be called with different
     * versions, e.g. "addsign" goes out with 5 from sign() and with 6 from addSign().
     */
    private static String VERSION_4 = "4";
    private static String VERSION_5 = "5";
    private static String VERSION_6 = "6";
    private static String VERSION_10 = "10";
    private static String VERSION_11 = "11";

    /**
     * Loads the logged-in user's profile; if LoginManager yields an empty or null id, getUserInfo
     * ends in an error instead of sending a request.
     */
    public static Observable<BbsUserInfoDetail> getUserInfoDetail() {
        return getUserInfo(
                LoginManager.getInstance().getUserId()
        );
    }

    /**
     * 获取指定用户详细资料
     */
    public static Observable<BbsUserInfoDetail> getUserInfo(String miid) {
        // TextUtils.isEmpty covers both null and "", so either case reaches subscribers as onError
        // rather than as a request with a blank miid.
        if (TextUtils.isEmpty(miid)) {
            return Observable.error(new RuntimeException("miid is null"));
        }

        // The id is the only parameter, so for an id of 123 the request carries miid=123 to
        // getuserinfo version 10.
        Map<String, String> pathMap = new LinkedHashMap<>();
        pathMap.put("miid", miid);

        return ApiManager.get(module, "getuserinfo", VERSION_10, pathMap)
                .map(new Func1<ResponseBody, BbsUserInfoDetail>() {
                    @Override
                    public BbsUserInfoDetail call(ResponseBody responseBody) {
                        JSONObject json = null;
                        try {
                            // Only the "data" object reaches BbsUserInfoDetail; the top-level code
                            // is not checked, and a body without an object under "data" throws
                            // JSONException and falls through to the null return.
                            json = new JSONObject(responseBody.string()).getJSONObject("data");
                            // Debug log of the "dummy" field; optString returns "" when the field
                            // is absent, so this line never throws.
                            LogUtil.d(TAG, "******* getserinfo json dummy:" + json.optString("dummy"));
                            return new BbsUserInfoDetail(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // A read failure or malformed JSON emits null rather than an error, so
                        // subscribers must null-check the detail.
                        return null;
                    }
                });
    }


    public static final int FLAG_UNREAD = 1;
    public static final int FLAG_READ = 2;
    // message types
    public static final int MSG_SYSTEM = 1;
    public static final int MSG_REPLY = 2;
    public static final int MSG_COMMENT = 3;
    public static final int MSG_RATE = 4;
    public static final int MSG_REFERENCE = 5;

    /**
     * Returns unread counts in a fixed six-slot array: 0 private, 1 other, 2 reply, 3 zan, 4
     * dialog, 5 system; "/mod/unreadcount" is passed to ApiManager as an extra path segment.
     */
    public static Observable<Integer[]> getMsgCount() {
        return ApiManager.get(module, "message", VERSION_10, null, "/mod/unreadcount")
                .map(new Func1<ResponseBody, Integer[]>() {
                    @Override
                    public Integer[] call(ResponseBody responseBody) {
                        // Slots start as null, not 0, and stay null when the body is empty, the
                        // code is not SUCCESS_CODE or "data" is missing, so callers unboxing an
                        // entry must check it first.
                        Integer[] result = new Integer[6];
                        try {
                            String resultJson = responseBody.string();
                            if (!TextUtils.isEmpty(resultJson)) {
                                JSONObject json = new JSONObject(resultJson);
                                // Counters are filled only on a successful code; e.g.
                                // {"code":X,"data":{...}} with X other than SUCCESS_CODE returns
                                // six nulls even if data is present.
                                if (json.optInt("code") == BaseResult.SUCCESS_CODE) {
                                    JSONObject jsonObject = json.optJSONObject("data");
                                    if (jsonObject != null) {
                                        // Within a successful response optInt turns a missing
                                        // counter key into 0, so one absent key gives 0 in its
                                        // slot while the others keep their values.
                                        result[0] = jsonObject.optInt("private_count");
                                        result[1] = jsonObject.optInt("other_count");
                                        result[2] = jsonObject.optInt("reply_count");
                                        result[3] = jsonObject.optInt("zan_count");
                                        result[4] = jsonObject.optInt("dialog_count");
                                        result[5] = jsonObject.optInt("system_count");

                                    }
                                }
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Exceptions are only printed, so a failed read still emits the partly or
                        // wholly null array instead of an error.
                        return result;
                    }
                });
    }

    /**
     * Raw Map with the current user's miid, which is sent as returned by LoginManager without an
     * empty check, plus a dummy value from ApiManager.dummy().
     */
    public static Observable<BaseResult> getSignInfo() {
        Map map = new LinkedHashMap();
        map.put("miid", LoginManager.getInstance().getUserId());
        map.put("dummy", ApiManager.dummy());
        // "/op/count" goes as an extra path segment on "sign" version 5; data is parsed as
        // QiandaoInfo through the TypeToken.
        return ApiManager.get(module, "sign", VERSION_5, map, "/op/count")
                .map(new mFunc1<>(new TypeToken<BaseResult<QiandaoInfo>>() {
                }));
    }

    /**
     * Posts an empty form to "addsign" version 5 with the sub-path "op/sign"; data is parsed as
     * SignResult.
     */
    public static Observable<BaseResult> sign() {
        Map map = new LinkedHashMap();
        return ApiManager.safe_post(module, "addsign", VERSION_5, "op/sign", map)
                .map(new mFunc1<>(new TypeToken<BaseResult<SignResult>>() {
                }));
    }

    /**
     * Returns null, not an Observable, when there is no logged-in user id, so callers must
     * null-check before subscribing.
     */
    public static Observable<BaseResult> getMyReplyList(int page, int offset) {
        String userId = LoginManager.getInstance().getUserId();
        if (userId != null && !TextUtils.isEmpty(userId)) {
            return getMyReplyList(page, offset, userId);
        }
        return null;
    }

    /**
     * 获取指定用户的回帖列表
     */
    public static Observable<BaseResult> getMyReplyList(int page, int offset, String miid) {
        // dummy is the current time in whole seconds, so two calls in the same second send the
        // same value and calls in different seconds send different ones.
        Map<String, String> pathMap = new HashMap<>();
        pathMap.put("page", String.valueOf(page));
        pathMap.put("offset", String.valueOf(offset));
        pathMap.put("dummy", String.valueOf(System.currentTimeMillis() / 1000));
        pathMap.put("miid", miid);
        return ApiManager.get(module, "userreplylist", VERSION_4, pathMap)
                .map(new mFunc1<>(new TypeToken<BaseResult<ReplyThreadDataInfo>>() {
                }));
    }

    /**
     * Same rule as getMyReplyList: no user id gives a null return instead of an Observable.
     */
    public static Observable<BaseResult> getMyThreadList(int page, int offset) {
        String userId = LoginManager.getInstance().getUserId();
        if (userId != null && !TextUtils.isEmpty(userId)) {
            return getMyThreadList(page, offset, userId);
        }
        return null;
    }

    /**
     * Same parameter layout as the reply list but against "userthreadlist" version 11, with data
     * parsed as PostListInfo.
     */
    public static Observable<BaseResult> getMyThreadList(int page, int offset, String miid) {
        Map<String, String> pathMap = new HashMap<>();
        pathMap.put("page", String.valueOf(page));
        pathMap.put("offset", String.valueOf(offset));
        pathMap.put("dummy", String.valueOf(System.currentTimeMillis() / 1000));
        pathMap.put("miid", miid);
        return ApiManager.get(module, "userthreadlist", VERSION_11, pathMap)
                .map(new mFunc1<>(new TypeToken<BaseResult<PostListInfo>>() {
                }));
    }

    /**
     * Sends no miid at all; getMyStarPostList2 is the variant that takes a user id.
     */
    @Deprecated
    public static Observable<BaseResult> getMyStarPostList(int page, int offset) {
        Map<String, String> pathMap = new HashMap<>();
        pathMap.put("page", String.valueOf(page));
        pathMap.put("offset", String.valueOf(offset));
        return ApiManager.get(module, "userfavorlist", VERSION_10, pathMap)
                .map(new mFunc1<>(new TypeToken<BaseResult<UserEssayData>>() {
                }));
    }

    /**
     * The offset argument is sent under the key "size", and the request uses a raw v1 path instead
     * of module and version.
     */
    public static Observable<BaseResult> getMyStarPostList2(String miid, int page, int offset) {
        Map<String, String> pathMap = new HashMap<>();
        pathMap.put("miid", miid);
        pathMap.put("page", String.valueOf(page));
        pathMap.put("size", String.valueOf(offset));

        // Data is parsed as FavoriteListItem through the class form of mFunc1.
        return ApiManager.get("/v1/user/getfavorlist", pathMap).map(new mFunc1<>(FavoriteListItem.class));
    }

    /**
     * Here "mod" travels as a query parameter, whereas getMsgCount passes "/mod/unreadcount" as a
     * path segment; message_type and status are sent as plain numbers.
     */
    public static Observable<BaseResult> getSystemMsgList(int page, int offset, int message_type, int status) {
        Map<String, String> pathMap = new HashMap<>();
        pathMap.put("mod", "messagelist");
        pathMap.put("message_type", String.valueOf(message_type));
        pathMap.put("page", String.valueOf(page));
        pathMap.put("offset", String.valueOf(offset));
        pathMap.put("status", String.valueOf(status));
        return ApiManager.get(module, "message", VERSION_10, pathMap)
                .map(new mFunc1<>(new TypeToken<BaseResult<SystemMsgInfo>>() {
                }));
    }

    /**
     * Same "message" endpoint with mod=privatemessagelist; data is parsed as PrivateMsgInfo.
     */
    public static Observable<BaseResult> getMyPrivateMsgList(int page, int offset) {
        Map<String, String> pathMap = new HashMap<>();
        pathMap.put("mod", "privatemessagelist");
        pathMap.put("page", String.valueOf(page));
        pathMap.put("offset", String.valueOf(offset));
        return ApiManager.get(module, "message", VERSION_10, pathMap).map(
                new mFunc1<>(new TypeToken<BaseResult<PrivateMsgInfo>>() {
                })
        );
    }

    /**
     * Posts an empty map with no sub-path; data is kept as an untyped Map.
     */
    public static Observable<BaseResult> registerBbs() {
        return ApiManager.safe_post(module, "register", VERSION_4, null, Collections.emptyMap()).map(
                new mFunc1<>(new TypeToken<BaseResult<Map>>() {
                })
        );
    }

    /**
     * Typed to CheckVoteResult so callers get the result type without casting.
     */
    public static Observable<BaseResult<ForumVoteRow.CheckVoteResult>> checkVote(String tid) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("tid", tid);
        return ApiManager.get(module, "checkvote", VERSION_11, params)
                .map(new mFunc1<>(ForumVoteRow.CheckVoteResult.class));
    }

    /**
     * Sends the thread id and the chosen option poid as a GET to "vote" version 11; data is parsed
     * as a plain Map.
     */
    public static Observable<BaseResult> vote(String tid, String poid) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("tid", tid);
        params.put("poid", poid);
        return ApiManager.get(module, "vote", VERSION_11, params).map(new mFunc1<>(Map.class));
    }

    /**
     * Asks "checkactivity" version 4 about thread tid; data is parsed as CheckActivityResult.
     */
    public static Observable<BaseResult<ForumActivityRow.CheckActivityResult>> checkActivity(String tid) {
        Map<String, String> params = new HashMap<>();
        params.put("tid", tid);
        return ApiManager.get(module, "checkactivity", VERSION_4, params)
                .map(new mFunc1<>(ForumActivityRow.CheckActivityResult.class));
    }

    /**
     * tid, province, city and district go through String.valueOf, while the other entity fields
     * are put in as they are, so a null field ends up as a null map value whose handling is left
     * to ApiManager.
     */
    public static Observable<BaseResult> joinActivity(ForumActivityApplyFragment.BbsActivityTransEntity entity) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("tid", String.valueOf(entity.tid));
        params.put("realname", entity.realname);
        params.put("phone", entity.phone);
        params.put("postaddress", entity.postaddress);
        params.put("miliao", entity.miliao);
        params.put("qq", entity.qq);
        params.put("gender", entity.gender);
        params.put("email", entity.email);
        params.put("address", entity.address);
        params.put("message", entity.message);
        params.put("province", String.valueOf(entity.province));
        params.put("city", String.valueOf(entity.city));
        params.put("district", String.valueOf(entity.district));
        params.put("idcard", entity.idcard);
        // Posted via safe_post to "joinactivity" version 4 with no sub-path; data is parsed as a
        // plain Map.
        return ApiManager.safe_post(module, "joinactivity", VERSION_4, null, params)
                .map(new mFunc1<>(Map.class));
    }

    /**
     * op selects the favourite action and idType is sent under the key "idtype".
     */
    public static Observable<BaseResult> threadFavorOp(String tid, String op, int idType) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("op", op);
        params.put("tid", tid);
        params.put("idtype", String.valueOf(idType));
        return ApiManager.safe_post(module, "favorthread", VERSION_10, null, params)
                .map(new mFunc1<>(Map.class));
    }

    /**
     * Year and month are sent as plain decimal text with no padding, e.g. month 7 goes out as "7",
     * not "07"; miid is the current user.
     */
    public static Observable<BaseResult> signrecord(int year, int month) {
        Map map = new HashMap();
        map.put("miid", LoginManager.getInstance().getUserId());
        map.put("year", String.valueOf(year));
        map.put("month", String.valueOf(month));
        return ApiManager.get(module, "signrecord", VERSION_5, map)
                .map(mFunc1.baseArray(CalendarValue.class));
    }

    /**
     * Typed Observable, so NewSignHomeEntity reaches callers without a cast; no parameters are
     * sent.
     */
    public static Observable<BaseResult<NewSignHomeEntity>> mysign() {
        return ApiManager.get(module, "mysign", VERSION_5, Collections.emptyMap())
                .map(new mFunc1<>(NewSignHomeEntity.class));
    }

    /**
     * Posts to "addsign" version 6 with no sub-path, unlike sign(), which uses version 5 and
     * "op/sign"; data is parsed as NewSignResult.
     */
    public static Observable<BaseResult> addSign() {
        return ApiManager.safe_post(module, "addsign", VERSION_6, null, Collections.emptyMap())
                .map(new mFunc1<>(NewSignResult.class));
    }

    /**
     * GET with an empty map; data is kept as a plain Map.
     */
    public static Observable<BaseResult> getSignDesc() {
        return ApiManager.get(module, "getsigndesc", VERSION_6, Collections.emptyMap())
                .map(new mFunc1<>(Map.class));
    }

    /**
     * Page size is fixed at 20 and miid is left out when null; dummy comes from
     * ApiManager.dummy().
     */
    public static Observable<BaseResult> userThread(int page, String miid) {
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("size", String.valueOf(20));
        params.put("dummy", ApiManager.dummy());
        if (miid != null) {
            params.put("miid", miid);
        }
        return ApiManager.get(module, "userthreadlist", VERSION_11, params)
                .map(new mFunc1<>(NewsThreadList.class));
    }

    /**
     * Same as userThread but the size goes under "offset", no dummy is sent, and a raw v1 path
     * returns UserThreadList.
     */
    public static Observable<BaseResult> userThread2(int page, String miid) {
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("offset", String.valueOf(20));
        if (miid != null) {
            params.put("miid", miid);
        }
        return ApiManager.get("/v1/user/threadlist", params)
                .map(new mFunc1<>(UserThreadList.class));
    }

    /**
     * Fixed page size of 20 under "size"; miid is omitted when null.
     */
    public static Observable<BaseResult> accessQandAListData(int page, String miid) {
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("size", String.valueOf(20));
        if (miid != null) {
            params.put("miid", miid);
        }
        return ApiManager.get("v1/user/questionthreadlist", params)
                .map(new mFunc1<UserQandAList>(UserQandAList.class));
    }

    /**
     * gid is the only parameter; data is parsed as a single Goods.
     */
    public static Observable<BaseResult> getGoods(int gid) {
        Map<String, String> pathMap = new HashMap<>();
        pathMap.put("gid", String.valueOf(gid));
        return ApiManager.get(module, "getgoods", VERSION_10, pathMap)
                .map(new mFunc1<>(Goods.class));
    }

    /**
     * baseArray parses data as a list of Goods.
     */
    public static Observable<BaseResult> getGoodsList() {
        return ApiManager.get(module, "getgoodslist", VERSION_10, Collections.emptyMap())
                .map(mFunc1.baseArray(Goods.class));
    }

    /**
     * Sends an empty parameter map; data is kept as a plain Map.
     */
    public static Observable<BaseResult> updateExchangeAddress() {
        HashMap<String, String> params = new HashMap<>();
        return ApiManager.get(module, "updateexchangeaddress", VERSION_5, params)
                .map(new mFunc1<>(Map.class));
    }

    public static Observable<BaseResult> getUserExchangeList() {
        HashMap<String, String> params = new HashMap<>();
        return ApiManager.get(module, "getuserexchangelist", VERSION_5, params)
                .map(new mFunc1<>(Map.class));
    }

    /**
     * Module-based "mytools" version 4 with data as a Map; userCenterConfig reads the raw
     * "v1/user/mytools" path and parses it by hand.
     */
    public static Observable<BaseResult> myTools() {
        HashMap<String, String> params = new HashMap<>();
        return ApiManager.get(module, "mytools", VERSION_4, params).map(new mFunc1<>(Map.class));
    }

    /**
     * Only the page is sent; data is parsed as CoinLogResult.
     */
    public static Observable<BaseResult> coinLog(int page) {
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        return ApiManager.get(module, "coinlog", VERSION_10, params)
                .map(new mFunc1<>(CoinLogResult.class));
    }

    /**
     * Page and size are sent as given; data is parsed as ExpLogResult.
     */
    public static Observable<BaseResult> expLog(int page, int size) {
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("size", String.valueOf(size));
        return ApiManager.get(module, "explog", VERSION_10, params)
                .map(new mFunc1<>(ExpLogResult.class));
    }

    /**
     * No parameters; data is parsed as TaskList.
     */
    public static Observable<BaseResult> taskList() {
        HashMap<String, String> params = new HashMap<>();
        return ApiManager.get(module, "tasks", VERSION_4, params)
                .map(new mFunc1<TaskList>(TaskList.class));
    }

    /**
     * The aid argument is sent under the key "id"; all thirteen strings are posted as they are,
     * with codes and names for province, city and district kept as separate fields.
     */
    public static Observable<BaseResult> addawardaddress(String aid, String awid, String logid, String name, String phone, String province_code, String city_code, String district_code, String province_name, String city_name, String district_name, String detail, String reason) {
        Map<String, String> params = new HashMap<>();
        params.put("id", aid);
        params.put("awid", awid);
        params.put("logid", logid);
        params.put("name", name);
        params.put("phone", phone);
        params.put("province_code", province_code);
        params.put("city_code", city_code);
        params.put("district_code", district_code);
        params.put("province_name", province_name);
        params.put("city_name", city_name);
        params.put("district_name", district_name);
        params.put("detail", detail);
        params.put("reason", reason);
        return ApiManager.safe_post(module, "addawardaddress", VERSION_6, null, params)
                .map(new mFunc1<>(Map.class));
    }

    /**
     * Posts the product id to "exchangeproduct" version 10; data is parsed as ExchangeResult.
     */
    public static Observable<BaseResult> exchangeProduct(String pid) {
        Map<String, String> params = new HashMap<>();
        params.put("pid", pid);
        return ApiManager.safe_post(module, "exchangeproduct", VERSION_10, null, params)
                .map(new mFunc1<>(ExchangeResult.class));
    }

    /**
     * Page and size are posted as form fields through safe_post; baseArray parses data as an array
     * of WelfareResult.
     */
    public static Observable<BaseResult> getUserWelfare(int page, int size) {
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("size", String.valueOf(size));
        return ApiManager.safe_post(module, "getuserwelfare", VERSION_5, null, params)
                .map(mFunc1.baseArray(WelfareResult.class));
    }

    /**
     * Parses the response by hand instead of using mFunc1, building a BaseResult<UserCenterConfig>
     * from three optional section arrays.
     */
    public static Observable<BaseResult> userCenterConfig() {
        return ApiManager.get("v1/user/mytools", Collections.emptyMap()).map(new Func1<ResponseBody, BaseResult>() {
            @Override
            public BaseResult call(ResponseBody responseBody) {
                try {
                    JSONObject object = new JSONObject(responseBody.string());
                    BaseResult<UserCenterConfig> result = new BaseResult<>();
                    // code and msg are copied before "data" is checked, so callers still get them
                    // when data is absent; result.data then stays unset.
                    result.code = object.optInt("code");
                    result.msg = object.optString("msg");
                    object = object.optJSONObject("data");
                    if (object != null) {
                        UserCenterConfig config = new UserCenterConfig();
                        result.data = config;
                        // Each of "link", "tools" and "recommend" is optional; when one is missing
                        // or not an array, its list field on the config is not assigned.
                        JSONArray array = object.optJSONArray("link");
                        if (array != null) {
                            config.linkList = getSections(array);
                        }
                        array = object.optJSONArray("tools");
                        if (array != null) {
                            config.toolsList = getSections(array);
                        }
                        array = object.optJSONArray("recommend");
                        if (array != null) {
                            config.recommendList = getSections(array);
                        }
                    }
                    return result;
                } catch (IOException e) {
                    e.printStackTrace();
                    // IO and JSON failures emit null rather than an error, so subscribers must
                    // null-check the result.
                    return null;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                } finally {
                    // The finally block closes the body on every path, including the early
                    // returns.
                    if (responseBody != null) {
                        responseBody.close();
                    }
                }
            }

            @NonNull
            private ArrayList<UserCenterSection> getSections(JSONArray array) {
                JSONObject object;
                ArrayList<UserCenterSection> sections = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    object = array.optJSONObject(i);
                    if (object != null) {
                        UserCenterSection section = new UserCenterSection();
                        section.setIcon(object.optString("icon"));
                        section.setType(object.optString("type"));
                        section.setPic(object.optString("pic"));
                        section.setName(object.optString("name"));
                        section.setExtra1(object.optInt("extra_1"));
                        // optJSONObject gives null when "action" is absent, and that null is
                        // passed straight to DispatchActionEntity.
                        section.setAction(new DispatchActionEntity(object.optJSONObject("action")));
                        sections.add(section);
                    }
                }
                return sections;
            }
        });
    }

    /**
     * No parameters; data is kept as a plain Map.
     */
    public static Observable<BaseResult> totalcoin() {
        return ApiManager.get(module, "totalcoin", VERSION_4, Collections.emptyMap())
                .map(new mFunc1<>(Map.class));
    }

    /**
     * "/mod/updateall" goes as a path segment on "message" version 4, with the type string passed
     * as it is.
     */
    public static Observable<BaseResult> readAllMessage(String type) {
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        return ApiManager
                .get(module, "message", VERSION_4, params, "/mod/updateall")
                .map(new mFunc1<>(Map.class));
    }

    /**
     * Raw Map; page and size are turned into text by concatenation with "", e.g. page 2 becomes
     * "2".
     */
    public static Observable<BaseResult> getMyForum(String miid, int page, int size) {

        Map map = new HashMap();
        map.put("miid", miid);
        map.put("page", "" + page);
        map.put("size", "" + size);
        return ApiManager.get("/v1/user/followforumlist", map).
                map(mFunc1.baseArray(MyForumListInfo.class));
    }

    /**
     * Only miid is sent; data is kept as a plain Map.
     */
    public static Observable<BaseResult> getUserDataStatis(String miid) {
        Map<String, String> params = new HashMap<>();
        params.put("miid", miid);
        return ApiManager.get(module, "userdatastatis", VERSION_10, params).map(new mFunc1<>(Map.class));
    }

    /**
     * Paging goes under "page_index" and "page_size" here rather than "page" and "size".
     */
    public static Observable<BaseResult> getEssayList(String miid, int page_index, int page_size) {
        Map<String, String> params = new HashMap<>();
        params.put("miid", miid);
        params.put("page_index", String.valueOf(page_index));
        params.put("page_size", String.valueOf(page_size));
        return ApiManager.get(module, "userfeelinglist", VERSION_10, params)
                .map(new mFunc1<>(new TypeToken<BaseResult<UserEssayData>>() {
                }));
    }

    /**
     * baseArray parses data as an array of EssayRecommendUserInfo.
     */
    public static Observable<BaseResult> recommendUser(String miid) {
        Map<String, String> params = new HashMap<>();
        params.put("miid", miid);
        return ApiManager.get(module, "recommenduser", VERSION_10, params).map(mFunc1.baseArray(EssayRecommendUserInfo.class));
    }

    /**
     * Requests "simpleDetail" version 10 for thread tid; data is parsed as a single UserEssayData.
     */
    public static Observable<BaseResult> getSingleEssay(String tid) {
        Map<String, String> params = new HashMap<>();
        params.put("tid", tid);
        return ApiManager.get(module, "simpleDetail", VERSION_10, params).map(new mFunc1<UserEssayData>(UserEssayData.class));
    }
}
