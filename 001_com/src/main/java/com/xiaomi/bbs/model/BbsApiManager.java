/*
 * Wraps the forum server's HTTP endpoints as static blocking calls. Each call builds form or query
 * parameters, sends them through HttpV1Utils (or ApiManager for the reactive board list) and turns
 * the JSON reply into a small result object or model list. Most replies are read the same way: an
 * integer "code" where CODE_SUCCESS means the "data" member holds the payload, and "msg" carries
 * text for the caller. Failures are not thrown for the caught exception types; they are logged,
 * and the method returns null, a partly filled result or a result whose code keeps its default.
 * Several calls also write what they fetch into local DAOs or into LoginManager, and the two paged
 * thread-list calls keep static fields that remember the previous page so repeated posts can be
 * filtered out.
 */
package com.xiaomi.bbs.model;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.dao.BbsBoardDao;
import com.xiaomi.bbs.dao.BbsThreadTypeDao;
import com.xiaomi.bbs.dao.BbsUserInfoDao;
import com.xiaomi.bbs.model.api.ApiManager;
import com.xiaomi.bbs.model.api.BaseResult;
import com.xiaomi.bbs.model.api.mFunc1;
import com.xiaomi.bbs.network.HttpV1Utils;
import com.xiaomi.bbs.request.HostManager;
import com.xiaomi.bbs.ui.BbsActivityDialogFragment;
import com.xiaomi.bbs.util.AccountHelper;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.util.Utils;
import com.xiaomi.bbs.widget.BbsRateItemInfo;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;

public class BbsApiManager {
    private final static String TAG = BbsApiManager.class.getSimpleName();

    /**
     * Path fragments that select an API version; some templates below concatenate these constants,
     * others spell the same fragment inline, and getBbsBoardListNew hands VERSION_V11 to
     * ApiManager directly.
     */
    public static final String VERSION_V4 = "/v/4";
    public static final String VERSION_V5 = "/v/5";
    public static final String VERSION_V10 = "/v/10";
    public static final String VERSION_V11 = "/v/11";
    public static final String VERSION_V12 = "/v/12";

    /**
     * Paging memory shared by every getThreadListByBoardId call regardless of fid: the page number
     * last returned and the tids kept from that page. Both are public and static, and both are
     * replaced after each successful page that carries posts.
     */
    public static int mBoardLastPageNum = 0;
    public static HashMap<String, String> mBoardLastPage = new HashMap<String, String>();
    private final static String DEBUG_HOST = "http://test-api.community.example/bbsapp";
    private final static String RELEASE_HOST = "https://api.community.example/bbsapp";
    /**
     * Every template below is HOST plus a path; %s and %d placeholders are filled with
     * String.format at the call site, and a template without a placeholder is used as it stands
     * even when format is given extra arguments.
     */
    public final static String HOST = RELEASE_HOST;
    private final static String REGISTER = HOST + "/user/register/v/4";
    private final static String SEND_AVATAR = HOST + "/user/modifyavatar/v/4";
    private final static String SEND_QANDA_THREAD = HOST + "/thread/newthread/v/12/miid/%s";
    private final static String GET_THREAD_LIST_BY_BOARD_ID = HOST + "/forum/threadlist/v/5";
    private final static String GET_NEWS_LIST_TOP_NUMBERS = HOST + "/forum/statistics/v/4/fid/%s";
    private final static String LIKE_THREAD = HOST + "/thread/addlike/v/4/mod/%s";
    private final static String GET_THREAD_DETAIL_INFO = HOST + "/thread/postdetail/v/4";
    private final static String GET_SEND_TYPE_LIST = HOST  + "/forum/typelist/mod/new/" + VERSION_V4;
    private static final String GET_RATE_LIST = HOST + "/thread/ratedetail/v/4/tid/%s";

    private final static String GET_USER_IFNO = HOST + "/user/getuserinfo/v/10/miid/%s";
    private final static String GET_USER_INFO_DETAIL = HOST + "/user/getuserinfo/v/10/miid/%s";
    private final static String GET_USER_THREAD_LIST = HOST + "/user/userthreadlist/v/11";
    private static final String GET_JOIN_BBS_ACTIVITY = HOST + "/user/joinactivity" + VERSION_V4;
    private static final String CHECK_ACTIVITY_OP = HOST + "/user/checkactivity" + VERSION_V4 + "/tid/%s";
    private static final String CHECK_VOTING_OP = HOST + "/user/checkvote" + VERSION_V4 + "/tid/%s";
    private static final String DELETE_THREAD = HOST + "/manage/deletethread/v/4";
    private static final String DELETE_COMMENT = HOST + "/thread/deletecomment/v/4";
    private static final String GET_COINS = HOST + "/user/getmycoins/v/12";
    private static final String FAVOR_OP = HOST + "/user/favorthread/v/5";
    private static final String GET_REPORT_CFG = HOST + "/manage/getreporttype/v/4";
    private static final String REPORT_THREAD = HOST + "/manage/reportthread/v/4";
    private static final String REPORT_POST = HOST + "/manage/reportpost/v/4";

    private static final String READ_ALL = HOST + "/user/message/v/4/mod/updateall";
    public static final String SEND_IMAGE = HOST + "/thread/newimage/v/4/fid/%s";
    private static final String SEND_NEW_THREAD = HOST + "/thread/newthread/v/11/miid/%s";
    private static final String SEND_REPLY = HOST + "/thread/newreply/v/4/miid/%s";
    private static final String GET_USER_REPLY_LIST = HOST + "/user/userreplylist/v/4";
    private static final String GET_USER_THREAD_FAVOR_LIST = HOST + "/user/userfavorlist/v/4";
    private static final String GET_JOIN_BBS_VOTING = HOST + "/user/vote" + VERSION_V4 + "/tid/%s/poid/%s";
    /**
     * The four placeholders take tid, verified, page and offset in that order, and
     * getActivityUserDetail passes them in that order even though its own parameters are ordered
     * differently.
     */
    private static final String GET_ACTIVITY_USER_DETAIL = HOST + "/thread/activitydetail" + VERSION_V4 + "/tid/%s/verified/%d/page/%d/offset/%d";
    private static final String GET_ADDRESS_CODE = HOST + "/thread/getaddresscode" + VERSION_V4;
    public static final String SEND_IMAGE_V12 = HOST + "/thread/forumupload" + VERSION_V12;
    private static final String ADD_COMMENT = HOST + "/thread/addcomment" + VERSION_V4;
    private static final String GET_BOARD_LIST = HOST + "/forum/boardlist" + VERSION_V11;
    private static final String ADD_RATE = HOST + "/thread/addrate" + VERSION_V4;
    private static final String GET_BOARD_TYPE_LIST =HOST + "/forum/typelist" + VERSION_V4;
    private static final String GET_BOARD_TOP_NUMBERS = HOST + "/forum/statistics" + VERSION_V4;
    /**
     * CODE_EXPIRED is the reply code that getMyBbsUserInfo treats as an expired login, triggering
     * one token refresh and one retry; CODE_SUCCESS marks a reply whose data member may be read.
     */
    public static final int CODE_EXPIRED = 20005;
    public static final int CODE_SUCCESS = 200;
    /**
     * Values for the op form field of doFavor; the same endpoint checks, adds or deletes depending
     * on which one is sent.
     */
    public static final String FAVOR_OP_CHECK = "check";
    public static final String FAVOR_OP_ADD = "favor";
    public static final String FAVOR_OP_DELETE = "delete";
    private static final String MODIFY_PROFILE = HOST + "/user/editprofile" + VERSION_V4;
    private static final String MODIFY_NICKNAME = HOST + "/user/modifynickname" + VERSION_V4;

    /**
     * Internal pair returned by fetchMyBbsUserInfo: code stays 0 when no reply was parsed, and
     * user stays null unless the code was CODE_SUCCESS and a data object was present.
     */
    private static final class BbsUserInfoResult {
        int code;
        BbsUserInfo user;
    }

    /**
     * Returns the raw JSON text of the report-type configuration, not a parsed object, and only
     * when its code is CODE_SUCCESS. An empty reply, any other code, or an I/O or JSON error
     * yields null, so callers must parse the string again themselves.
     */
    public static String getReportJson() {
        String ret = null;
        try {
            ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
            ret = HttpV1Utils.doHttpGetV1Lite(GET_REPORT_CFG, nvps);
            if (TextUtils.isEmpty(ret)) {
                return null;
            }
            JSONObject jo = new JSONObject(ret);
            if (jo.optInt("code") != BbsApiManager.CODE_SUCCESS) {
                return null;
            }
        } catch (IOException e) {
            LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
            return null;
        } catch (JSONException e) {
            LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
            return null;
        }
        return ret;
    }

    /**
     * Reply of reportThread and reportPost. Both callers preset code to 404, so a missing reply or
     * a caught exception reads as a failure rather than as the default 0.
     */
    public static class ReportResult {
        public int code;
        public int report;
    }

    /** type 举报的类型
     * tid 帖子的id */
    public static ReportResult reportThread(String type, String tid) {
        // The 404 stands until a parsed reply replaces it. On success report is read from
        // data.report; on any other code the server's code is copied, so only an empty reply or an
        // exception before parsing returns 404.
        ReportResult ret = new ReportResult();
        ret.code = 404;
        List<NameValuePair> params = new ArrayList<>();
        try {
            params.add(new BasicNameValuePair("type", type));
            params.add(new BasicNameValuePair("tid", tid));
            String jsonStr = HttpV1Utils.doHttpPostV1(REPORT_THREAD, params);
            if (!TextUtils.isEmpty(jsonStr)) {
                JSONObject jsonObject = new JSONObject(jsonStr);
                if (jsonObject.optInt("code") == BbsApiManager.CODE_SUCCESS) {
                    ret.code = BbsApiManager.CODE_SUCCESS;
                    ret.report = jsonObject.optJSONObject("data").optInt("report");
                } else {
                    ret.code = jsonObject.optInt("code");
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
        }
        return ret;
    }

    /**
     * Same request shape as reportThread plus pid. Unlike reportThread, a reply carrying any other
     * code is not copied, so every non-success outcome returns code 404.
     */
    public static ReportResult reportPost(String type, String tid, String pid) {
        ReportResult ret = new ReportResult();
        ret.code = 404;
        List<NameValuePair> params = new ArrayList<>();
        try {
            params.add(new BasicNameValuePair("type", type));
            params.add(new BasicNameValuePair("tid", tid));
            params.add(new BasicNameValuePair("pid", pid));
            String jsonStr = HttpV1Utils.doHttpPostV1(REPORT_POST, params);
            if (!TextUtils.isEmpty(jsonStr)) {
                JSONObject jsonObject = new JSONObject(jsonStr);
                if (jsonObject.optInt("code") == BbsApiManager.CODE_SUCCESS) {
                    ret.code = BbsApiManager.CODE_SUCCESS;
                    ret.report = jsonObject.optJSONObject("data").optInt("report");
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
        }
        return ret;
    }

    /**
     * Fetches the signed-in user's forum profile and retries once after a token refresh. Trace:
     * the first reply has code 20005 and the account helper returns an account, so the token is
     * invalidated, refreshed and saved, cookies are reset and the same URL is fetched again; that
     * second result is returned whatever its code. Null comes back when the refresh yields an
     * empty token, and otherwise result.user, which is null for any failed fetch.
     */
    public static BbsUserInfo getMyBbsUserInfo() {
        String url = String.format(GET_USER_IFNO, LoginManager.getInstance().getUserId());
        BbsUserInfoResult result = fetchMyBbsUserInfo(url);
        // The refresh path runs only for CODE_EXPIRED and only while an account is present; any
        // other code, including 0 from a request that produced no reply, goes straight to
        // returning result.user.
        if (result.code == CODE_EXPIRED
                && AccountHelper.getXiaomiAccount(BbsApp.getContext()) != null) {
            // invalidate current serviceToken
            LoginManager loginManager = LoginManager.getInstance();

            // The current token is invalidated before refreshServiceToken is called, so the
            // refresh does not start from the stored token.
            loginManager.invalidateServiceToken();
            // refresh Bbs Service Token
            String mServiceTokenPlain = loginManager.refreshServiceToken();
            if (TextUtils.isEmpty(mServiceTokenPlain)) {
                return null;
            }
            LogUtil.d(TAG, "new extended token obtained");
            // The new token and the refresh time are stored, and setLoginCookies runs, all before
            // the second fetch, so the retry is sent only after these three steps are done.
            Utils.Preference.setStringPref(BbsApp.getContext(), "pref_extended_token", mServiceTokenPlain);
            Utils.Preference.setLongPref(BbsApp.getContext(), "pref_last_refresh_serviceToken_time", System.currentTimeMillis());
            HostManager.setLoginCookies(BbsApp.getContext());
            result = fetchMyBbsUserInfo(url);
        }

        return result.user;
    }

    /**
     * Performs one GET and, on success, has effects beyond its return value: the data object is
     * stored in BbsUserInfoDao under the current user id, the parsed user is placed in
     * LoginManager.mBbsUserInfo, and onFetchBbsUserInfoSucceed is called. A success reply without
     * data returns code 200 with a null user and none of these effects.
     */
    private static BbsUserInfoResult fetchMyBbsUserInfo(String url) {
        BbsUserInfoResult ret = new BbsUserInfoResult();
        ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
        String jsonStr = null;
        try {
            jsonStr = HttpV1Utils.doHttpGetV1Simple(url, nvps);
            if (!TextUtils.isEmpty(jsonStr)) {
                JSONObject jsonObject = new JSONObject(jsonStr);
                // The code is recorded before the success check so that getMyBbsUserInfo can see
                // CODE_EXPIRED even though no user is parsed.
                ret.code = jsonObject.optInt("code");
                if (ret.code != CODE_SUCCESS) {
                    return ret;
                }

                JSONObject dataObject = jsonObject.optJSONObject("data");
                if (dataObject != null) {
                    ret.user = new BbsUserInfo(dataObject);
                    BbsUserInfoDao.getInstance().insert(LoginManager.getInstance().getUserId(), dataObject);
                    LoginManager.getInstance().mBbsUserInfo = ret.user;
                    LoginManager.getInstance().onFetchBbsUserInfoSucceed();
                }
            }
        } catch (MalformedURLException e) {
            LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
        } catch (IOException e) {
            LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
        } catch (JSONException e) {
            LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
        }

        return ret;
    }

    public static class RegisterResult {
        public int code;
        public String errorDescription = "";
    }

    /**
     * Posts an empty form. REGISTER has no format specifier, so String.format ignores the user id
     * and the URL is the template itself. code stays 0 when no reply is parsed, and
     * errorDescription is taken from msg, which optString turns into an empty string when absent.
     */
    public static RegisterResult registerBbsUser() {
        RegisterResult result = new RegisterResult();

        String url = String.format(REGISTER, LoginManager.getInstance().getUserId());
        List<NameValuePair> formParams = new ArrayList<NameValuePair>();
        try {
            String jsonStr = HttpV1Utils.doHttpPostV1(url, formParams);
            if (!TextUtils.isEmpty(jsonStr)) {
                JSONObject jsonObject = new JSONObject(jsonStr);
                result.code = jsonObject.optInt("code");
                result.errorDescription = jsonObject.optString("msg");
            }
        } catch (IOException e) {
            LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
        } catch (JSONException e) {
            LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
        }

        return result;
    }

    public static class ModifyNickNameResult {
        public int code;
        public String errorDescription = "";
    }

    /**
     * Sends nickname as the only form field, to a template without a specifier, so the formatted
     * URL equals MODIFY_NICKNAME. Here errorDescription is read from the reply's data member
     * rather than msg, so a caller showing it gets whatever text the server puts in data.
     */
    public static ModifyNickNameResult modifyUserName(String nickName) {
        ModifyNickNameResult result = new ModifyNickNameResult();
        String url = String.format(MODIFY_NICKNAME, LoginManager.getInstance().getUserId());
        List<NameValuePair> formParams = new ArrayList<NameValuePair>();
        formParams.add(new BasicNameValuePair("nickname", nickName));
        try {
            String jsonStr = HttpV1Utils.doHttpPostV1(url, formParams);
            if (!TextUtils.isEmpty(jsonStr)) {
                JSONObject jsonObject = new JSONObject(jsonStr);
                result.code = jsonObject.optInt("code");
                result.errorDescription = jsonObject.optString("data");
            }
        } catch (IOException e) {
            LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
        } catch (JSONException e) {
            LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
        }
        return result;
    }

    public static class ModifyPhoneResult {
        public int code;
        public String errorDescription = "";
    }

    /**
     * Posts to the shared profile endpoint with mod set to mobile and the new number in data;
     * modifyGender uses the same endpoint and differs only in the mod value. MODIFY_PROFILE has no
     * specifier, so the user id passed to format is not used.
     */
    public static ModifyPhoneResult modifyPhone(String phone) {
        ModifyPhoneResult result = new ModifyPhoneResult();

        String url = String.format(MODIFY_PROFILE, LoginManager.getInstance().getUserId());
        List<NameValuePair> formParams = new ArrayList<NameValuePair>();
        formParams.add(new BasicNameValuePair("mod", "mobile"));
        formParams.add(new BasicNameValuePair("data", phone));
        try {
            String jsonStr = HttpV1Utils.doHttpPostV1(url, formParams);
            if (!TextUtils.isEmpty(jsonStr)) {
                JSONObject jsonObject = new JSONObject(jsonStr);
                result.code = jsonObject.optInt("code");
                result.errorDescription = jsonObject.optString("msg");
            }
        } catch (IOException e) {
            LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
        } catch (JSONException e) {
            LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
        }
        return result;
    }

    public static class ModifyGenderResult {
        public int code;
        public String errorDescription = "";
    }

    /**
     * Same request shape as modifyPhone with mod set to gender; code 0 with an empty
     * errorDescription means no reply was parsed.
     */
    public static  ModifyGenderResult modifyGender(String gender) {
        ModifyGenderResult result = new ModifyGenderResult();

        String url = String.format(MODIFY_PROFILE, LoginManager.getInstance().getUserId());
        List<NameValuePair> formParams = new ArrayList<NameValuePair>();
        formParams.add(new BasicNameValuePair("mod", "gender"));
        formParams.add(new BasicNameValuePair("data", gender));
        try {
            String jsonStr = HttpV1Utils.doHttpPostV1(url, formParams);
            if (!TextUtils.isEmpty(jsonStr)) {
                JSONObject jsonObject = new JSONObject(jsonStr);
                result.code = jsonObject.optInt("code");
                result.errorDescription = jsonObject.optString("msg");
            }
        } catch (IOException e) {
            LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
        } catch (JSONException e) {
            LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
        }
        return result;
    }

    /**
     * The fields are left null so that ApiManager gets no parameters or extra path. The typed mapping
     * parses data as BoardInfoList.
     */
    public static Observable<BaseResult> getBbsBoardListNew() {
        HashMap<String, String> body = null;
        String extPath = null;
        return ApiManager.get("forum", "boardlist", VERSION_V11, body, extPath).map(new mFunc1(new TypeToken<BaseResult<BoardInfoList>>() {
        }));
    }

    /**
     * Blocking counterpart of getBbsBoardListNew. On a success reply the data object is first
     * written to BbsBoardDao, with true as the second argument, and only then wrapped in a
     * BbsBoardList; any other outcome, including an exception from the DAO or the constructor,
     * returns null.
     */
    public static BbsBoardList getBoardList() {
        BbsBoardList boardList = null;
        ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
        String url = GET_BOARD_LIST;

        try {
            String jsonStr = HttpV1Utils.doHttpGetV1Simple(url, nvps);
            if (!TextUtils.isEmpty(jsonStr)) {
                JSONObject jsonObject = new JSONObject(jsonStr);
                if (jsonObject.optInt("code") == BbsApiManager.CODE_SUCCESS) {
                    JSONObject jsonData = jsonObject.optJSONObject("data");
                    BbsBoardDao.getInstance().insert(jsonData, true);

                    boardList = new BbsBoardList(jsonData);
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
        }

        return boardList;
    }

    /**
     * Orders boards by their display order parsed as an integer, ascending, so "3" comes before
     * "10" even though "10" sorts first as text. A zero order on item1 gives -1, otherwise a zero
     * on item2 gives 1. When parsing throws, any value not yet parsed stays 0. Null items compare
     * as equal.
     */
    private static class sortByDisplayOrder implements Comparator<BbsBoardInfo> {
        @Override
        public int compare(BbsBoardInfo item1, BbsBoardInfo item2) {
            if (item1 != null && item2 != null) {
                int sort1 = 0;
                int sort2 = 0;
                try {
                    sort1 = Integer.valueOf(item1.getDisplayorder());
                    sort2 = Integer.valueOf(item2.getDisplayorder());
                } catch (NumberFormatException e) {
                    LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
                }
                if (sort1 == 0) {
                    return -1;
                }
                if (sort2 == 0) {
                    return 1;
                }
                return sort1 > sort2 ? 1 : (sort1 < sort2 ? -1 : 0);
            }
            return 0;
        }
    }

    /**
     * Builds the category tree from one board-list data object. First each forumList entry is
     * mapped by fid, so a later entry with a duplicate fid replaces an earlier one. Then each
     * catList entry becomes a category whose forums list gets every mapped board named in its
     * forum id list, in that list's order, skipping ids with no board. Example: boards 1 and 2
     * with category ids ["2","7"] give forums [board 2]. The categories are then sorted with
     * sortByDisplayOrder.
     */
    public static ArrayList<BbsBoardInfo> analyzeBoardData(JSONObject jsonData) {
        ArrayList<BbsBoardInfo> categoryList = null;

        try {
            if (jsonData != null) {
                JSONArray forumList = jsonData.optJSONArray("forumList");
                HashMap<String, BbsBoardInfo> hashMap = new HashMap<String, BbsBoardInfo>();
                // categoryList is created here even without catList, so data holding only
                // forumList returns an empty list, while data with neither array returns null.
                if (forumList != null) {
                    categoryList = new ArrayList<BbsBoardInfo>();
                    int forumListLen = forumList.length();
                    for (int i = 0; i < forumListLen; i++) {
                        JSONObject forumObj = forumList.optJSONObject(i);
                        BbsBoardInfo forumInfo = new BbsBoardInfo(forumObj);
                        hashMap.put(forumInfo.getFid(), forumInfo);
                    }
                }

                JSONArray catList = jsonData.optJSONArray("catList");
                if (catList != null) {
                    // A present catList replaces the list created for forumList, so the earlier
                    // list is kept only when catList is missing.
                    categoryList = new ArrayList<BbsBoardInfo>();
                    int catListLen = catList.length();
                    for (int i = 0; i < catListLen; i++) {
                        JSONObject catObj = catList.optJSONObject(i);
                        BbsBoardInfo catInfo = new BbsBoardInfo(catObj);

                        if (catInfo.getForumsIdList() != null
                                && catInfo.getForumsIdList().size() > 0) {
                            for (String fid : catInfo.getForumsIdList()) {
                                if (hashMap.containsKey(fid)) {
                                    BbsBoardInfo board = hashMap.get(fid);
                                    catInfo.getForumsList().add(board);
                                }
                            }
                        }
                        categoryList.add(catInfo);
                    }
                }
            }
        } catch (Exception e) {
            // Categories added before the exception remain in the list and are still sorted and
            // returned.
            LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
        }

        if (categoryList != null && categoryList.size() > 0) {
            Collections.sort(categoryList, new sortByDisplayOrder());
        }
        return categoryList;
    }

    /**
     * Reads the topNumbers array of the statistics reply into one NewBbsBoardTopInfo per element.
     * Null comes back for an empty reply, a non-success code or a missing data object, and a
     * caught exception before the list is created also leaves null.
     */
    public static List<NewBbsBoardTopInfo> getBoardTopNumbers() {

        List<NewBbsBoardTopInfo> infoList = null;

        try {
            ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
            String url = GET_BOARD_TOP_NUMBERS;
            String jsonStr = HttpV1Utils.doHttpGetV1Simple(url, nvps);
            if (TextUtils.isEmpty(jsonStr)) {
                return null;
            }

            JSONObject jsonObject = new JSONObject(jsonStr);
            if (jsonObject.optInt("code") != CODE_SUCCESS) {
                return null;
            }

            JSONObject jsonData = jsonObject.optJSONObject("data");
            if (jsonData == null) {
                return null;
            }

            JSONArray infoArray = jsonData.optJSONArray("topNumbers");
            int infoNumber = infoArray.length();
            if (infoArray == null) {
                return null;
            }

            infoList = new ArrayList<NewBbsBoardTopInfo>(infoNumber);
            for (int i = 0; i < infoArray.length(); ++i) {
                infoList.add(new NewBbsBoardTopInfo(infoArray.optJSONObject(i)));
            }

        } catch (Exception e) {
            LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
        }
        return infoList;
    }

    /**
     * Sends fid as a query parameter and hands the data object to analyzeThreadType, so its rules
     * for null and empty lists apply; a reply with another code or any caught failure returns
     * null.
     */
    public static List<ThreadTypeInfo> getSendTypeList(String fid) {
        List<ThreadTypeInfo> infoList = null;

        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("fid", fid));

        try {
            String jsonStr = HttpV1Utils.doHttpGetV1Simple(GET_SEND_TYPE_LIST,
                    nvps);
            if (!TextUtils.isEmpty(jsonStr)) {
                JSONObject jsonObject = new JSONObject(jsonStr);
                if (jsonObject
                        .optInt("code") == BbsApiManager.CODE_SUCCESS) {
                    JSONObject jsonData = jsonObject.optJSONObject("data");
                    if (jsonData != null) {
                        infoList = analyzeThreadType(jsonData);
                    }
                }
            }
        } catch (MalformedURLException e) {
            LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
        } catch (IOException e) {
            LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
        } catch (JSONException e) {
            LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
        } catch (NumberFormatException e) {
            LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
        }

        return infoList;
    }

    public static final String FAVOR_TYPE_THREAD = "thread";
    public static final String FAVOR_TYPE_FORUM = "forum";

    public static class FavorOpResult {
        public int code;
        public String errorDescription = "";
        public String tipDescription = "";
    }

    /**
     * data is sent as the tid field, and op chooses among FAVOR_OP_CHECK, FAVOR_OP_ADD and
     * FAVOR_OP_DELETE. Empty data sends nothing and returns code 0. When a reply arrives, msg
     * fills errorDescription and data fills tipDescription, whatever the code.
     */
    public static FavorOpResult doFavor(final String op, final String data) {
        FavorOpResult result = new FavorOpResult();
        if (!TextUtils.isEmpty(data)) {
            List<NameValuePair> formParams = new ArrayList<NameValuePair>();
            formParams.add(new BasicNameValuePair("tid", data));
            formParams.add(new BasicNameValuePair("op", op));
            try {
                String jsonStr = HttpV1Utils.doHttpPostV1(FAVOR_OP, formParams);
                if (!TextUtils.isEmpty(jsonStr)) {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    result.code = jsonObject.optInt("code");
                    result.errorDescription = jsonObject.optString("msg");
                    result.tipDescription = jsonObject.optString("data");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static class GetCoinsResult {
        public int code;
        public String errorDescription;
        public int coins;
    }

    /**
     * Skips the request and returns code 0 and coins 0 when LoginManager has no service token.
     * Otherwise code and msg are copied whatever the code, and coins falls back to 0 when data
     * lacks it.
     */
    public static GetCoinsResult getCoinsResult() {
        GetCoinsResult result = new GetCoinsResult();
        try {
            LoginManager loginMgr = LoginManager.getInstance();
            if(loginMgr == null || TextUtils.isEmpty(loginMgr.getServiceToken())){
                return result;
            }
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            String jsonStr = HttpV1Utils.doHttpGetV1(GET_COINS, nvps);
            if (!TextUtils.isEmpty(jsonStr)) {
                JSONObject jsonObject = new JSONObject(jsonStr);
                result.code = jsonObject.optInt("code");
                result.errorDescription = jsonObject.optString("msg");
                JSONObject jsonData = jsonObject.optJSONObject("data");
                if (jsonData != null) {
                    result.coins = jsonData.optInt("coins", 0);
                }
            }
        } catch (IOException e) {
            LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
        } catch (JSONException e) {
            LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
        }
        return result;
    }

    public static class DeleteThreadResult {
        public int code;
        public String errorDescription = "";
        public String tipDescription = "";
    }

    /** tid 帖子的ID
    fid 版块的ID
    reason 删除的原因 */
    public static DeleteThreadResult deleteThread(String tid, String fid, String reason) {
        // Returns null rather than an empty result when the reply is empty or the request fails,
        // so callers must check for null before reading code; tipDescription is never filled by
        // this method.
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("tid", tid));
        nvps.add(new BasicNameValuePair("fid", fid));
        nvps.add(new BasicNameValuePair("reason", reason));
        DeleteThreadResult result = null;
        try {
            String jsonStr = HttpV1Utils.doHttpPostV1(DELETE_THREAD, nvps);
            if (!TextUtils.isEmpty(jsonStr)) {
                result = new DeleteThreadResult();
                JSONObject jsonObject = new JSONObject(jsonStr);
                result.code = jsonObject.optInt("code");
                result.errorDescription = jsonObject.optString("msg");
            }
        } catch (IOException e) {
            LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
        } catch (JSONException e) {
            LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
        }
        return result;
    }

    public static class DeleteCommentResult {
        public int code;
        public String errorDescription = "";
        public String tipDescription = "";
    }

    /**
     * 删除评论
     * cid 被删除的评论ID
    type 被删除的是点评还是回复的点评 comment为点评 rate为回复 只能是这2个参数
    pid 删除的是楼主帖子的点评不用填，删除评论区的点评需要填评论ID
    tid 管理的帖子ID
     */
    public static DeleteCommentResult deleteComment(String cid, String type, String pid, String tid) {
        // The notice text is fixed and sent with every deletion. pid and tid are always added as
        // fields, including when pid is left empty for a comment on the first post.
        String notice = "管理员通过示例论坛App删除了该条点评";
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("cid", cid));
        nvps.add(new BasicNameValuePair("type", type));
        nvps.add(new BasicNameValuePair("notice", notice));

        nvps.add(new BasicNameValuePair("pid", pid));
        nvps.add(new BasicNameValuePair("tid", tid));

        DeleteCommentResult result = null;
        try {
            String jsonStr = HttpV1Utils.doHttpPostV1(DELETE_COMMENT, nvps);
            if (!TextUtils.isEmpty(jsonStr)) {
                result = new DeleteCommentResult();
                JSONObject jsonObject = new JSONObject(jsonStr);
                result.code = jsonObject.optInt("code");
                result.errorDescription = jsonObject.optString("msg");
            }
        } catch (IOException e) {
            LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
        } catch (JSONException e) {
            LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
        }
        return result;
    }

    public static class SubmitBbsVotingResult {
        public int code;
        public String errorDescription = "";
        public String tipDescription = "";
    }

    /**
     * This vote is sent as a GET with no query parameters: tid and pollOptionIds are placed into
     * the URL path through GET_JOIN_BBS_VOTING, and %s inserts pollOptionIds verbatim with no
     * encoding. Null is returned for an empty reply or a failed request.
     */
    public static SubmitBbsVotingResult submitVoting(String tid, String pollOptionIds) {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        SubmitBbsVotingResult result = null;
        try {
            String jsonStr = HttpV1Utils.doHttpGetV1Simple(
                    String.format(GET_JOIN_BBS_VOTING, tid, pollOptionIds), nvps);
            if (!TextUtils.isEmpty(jsonStr)) {
                result = new SubmitBbsVotingResult();
                JSONObject jsonObject = new JSONObject(jsonStr);
                result.code = jsonObject.optInt("code");
                result.errorDescription = jsonObject.optString("msg");
            }
        } catch (IOException e) {
            LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
        } catch (JSONException e) {
            LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
        }
        return result;
    }

    public static class SubmitBbsActivityResult {
        public int code;
        public String errorDescription = "";
        public String tipDescription = "";
    }

    // 参加活动接口
    public static SubmitBbsActivityResult submitActivity(
            BbsActivityDialogFragment.BbsActivityTransEntity paramObject) {

        // paramObject must not be null, since its fields are read before the try block. tid,
        // province, city and district pass through String.valueOf; the other fields are sent as
        // they are, and every field is added even when empty.
        List<NameValuePair> formParams = new ArrayList<NameValuePair>();
        formParams.add(new BasicNameValuePair("tid", String.valueOf(paramObject.tid)));
        formParams.add(new BasicNameValuePair("realname", paramObject.realname));
        formParams.add(new BasicNameValuePair("phone", paramObject.phone));
        formParams.add(new BasicNameValuePair("postaddress", paramObject.postaddress));
        formParams.add(new BasicNameValuePair("miliao", paramObject.miliao));
        formParams.add(new BasicNameValuePair("qq", paramObject.qq));
        formParams.add(new BasicNameValuePair("gender", paramObject.gender));
        formParams.add(new BasicNameValuePair("email", paramObject.email));
        formParams.add(new BasicNameValuePair("address", paramObject.address));
        formParams.add(new BasicNameValuePair("message", paramObject.message));

        formParams.add(new BasicNameValuePair("province", String.valueOf(paramObject.province)));
        formParams.add(new BasicNameValuePair("city", String.valueOf(paramObject.city)));
        formParams.add(new BasicNameValuePair("district", String.valueOf(paramObject.district)));
        formParams.add(new BasicNameValuePair("idcard", paramObject.idcard));

        // Null is returned when the reply is empty or the request fails; otherwise code and msg
        // are copied whatever the code.
        SubmitBbsActivityResult result = null;
        try {
            String jsonStr = HttpV1Utils.doHttpPostV1(GET_JOIN_BBS_ACTIVITY, formParams);
            if (!TextUtils.isEmpty(jsonStr)) {
                result = new SubmitBbsActivityResult();
                JSONObject jsonObject = new JSONObject(jsonStr);
                result.code = jsonObject.optInt("code");
                result.errorDescription = jsonObject.optString("msg");
            }
        } catch (IOException e) {
            LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
        } catch (JSONException e) {
            LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
        }
        return result;
    }

    /**
     * The profile of the user miid, or null when the request fails or the code is not success.
     */
    public static BbsUserInfoDetail getUserInfoDetail(String miid) {
        try {
            String jsonString = HttpV1Utils.doHttpGetV1Simple(String.format(GET_USER_INFO_DETAIL, miid),
                    new ArrayList<NameValuePair>());
            if (TextUtils.isEmpty(jsonString)) {
                return null;
            }
            JSONObject jsonObject = new JSONObject(jsonString);
            // data is read before the code is checked, and either a non-success code or a missing
            // data object gives null.
            JSONObject jsonData = jsonObject.optJSONObject("data");
            if (jsonObject.optInt("code") != BbsApiManager.CODE_SUCCESS || jsonData == null) {
                return null;
            }
            return new BbsUserInfoDetail(jsonData);
        } catch (Exception e) {
            LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
        }
        return null;
    }

    /**
     * Lists activity participants for one page. The format call reorders the arguments to match
     * the template's tid, verified, page, offset sequence. Null is returned for an empty reply, a
     * non-success code, missing data or a missing or empty list array, so an empty list is never
     * returned; an entry constructor that throws partway leaves the entries built so far.
     */
    public static ArrayList<BbsActivityUserInfo> getActivityUserDetail(
            String tid, int page, int offset, int verified) {
        ArrayList<BbsActivityUserInfo> activityUserList = null;
        try {
            ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
            String jsonString = HttpV1Utils.doHttpGetV1Simple(String.format(
                    GET_ACTIVITY_USER_DETAIL, tid, verified, page, offset), nvps);
            if (TextUtils.isEmpty(jsonString)) {
                return null;
            }
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject.optInt("code") != BbsApiManager.CODE_SUCCESS) {
                return null;
            }
            JSONObject jsonData = jsonObject.optJSONObject("data");
            if (jsonData == null) {
                return null;
            }
            JSONArray userArray = jsonData.optJSONArray("list");
            if (userArray == null || userArray.length() <= 0) {
                return null;
            }
            activityUserList = new ArrayList<BbsActivityUserInfo>();
            for (int i = 0; i < userArray.length(); ++i) {
                activityUserList.add(new BbsActivityUserInfo(userArray.optJSONObject(i)));
            }
        } catch (Exception e) {
            LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
        }
        return activityUserList;
    }

    /**
     * Shared reply of checkActivityOp and checkVotingOp; my carries the server's data.my value or
     * one of the fallbacks described there.
     */
    public static class ExtraOpResult {
        public int code;
        public String errorDescription = "";
        public String tipDescription = "";
        public int my;
    }

    // 检查是否参与该活动
    public static ExtraOpResult checkActivityOp(String tid) {
        // my is -10000 when data exists without a my member, and stays 0 when data itself is
        // missing, so a caller can tell the two cases apart. An empty tid sends nothing and
        // returns code 0.
        ExtraOpResult result = new ExtraOpResult();
        if (!TextUtils.isEmpty(tid)) {
            try {
                ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
                String jsonStr = HttpV1Utils.doHttpGetV1Simple(
                        String.format(CHECK_ACTIVITY_OP, tid), nvps);
                if (!TextUtils.isEmpty(jsonStr)) {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    result.code = jsonObject.optInt("code");
                    result.errorDescription = jsonObject.optString("msg");
                    JSONObject tmpObject = jsonObject.optJSONObject("data");
                    if (tmpObject != null) {
                        result.my = tmpObject.optInt("my", -10000);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    // 检查是否参与该投票
    public static ExtraOpResult checkVotingOp(String tid) {
        // Same handling as checkActivityOp against the vote-check endpoint, with the same -10000
        // and 0 fallbacks for my.
        ExtraOpResult result = new ExtraOpResult();
        if (!TextUtils.isEmpty(tid)) {
            try {
                ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
                String jsonStr = HttpV1Utils.doHttpGetV1Simple(
                        String.format(CHECK_VOTING_OP, tid), nvps);
                if (!TextUtils.isEmpty(jsonStr)) {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    result.code = jsonObject.optInt("code");
                    result.errorDescription = jsonObject.optString("msg");
                    JSONObject tmpObject = jsonObject.optJSONObject("data");
                    if (tmpObject != null) {
                        result.my = tmpObject.optInt("my", -10000);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /** 地址列表，由返回的 "data" 数组解析 */
    public static RegionInfo getAddressList() {
        RegionInfo regionInfo = null;
        try {
            ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
            String jsonStr = HttpV1Utils.doHttpGetV1Lite(GET_ADDRESS_CODE, nvps);

            if (!TextUtils.isEmpty(jsonStr)) {
                JSONObject jsonObject = new JSONObject(jsonStr);
                if (jsonObject.optInt("code") == BbsApiManager.CODE_SUCCESS) {
                    JSONArray jsonData = jsonObject.optJSONArray("data");
                    // Unlike most calls, data here is a JSON array; an empty array is treated like
                    // a missing one and yields null.
                    if (jsonData != null && jsonData.length() != 0) {
                        regionInfo = RegionInfo.fromJSONObject(jsonData);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return regionInfo;
    }

    /**
     * Turns a slash-separated path into name and value pairs, skipping the first segment. Example:
     * "list/typeid/5/order/2" splits into five parts, an odd count, so two pairs are made,
     * (typeid, 5) and (order, 2). A leading slash gives an empty first segment that is skipped the
     * same way, and String.split drops trailing empty segments. An empty query or an even count
     * returns Collections.emptyList(), which cannot be added to.
     */
    public static List<BasicNameValuePair> getBasicNameValuePairs(String query) {
        if (TextUtils.isEmpty(query)) {
            return Collections.emptyList();
        }
        List<BasicNameValuePair> list = null;
        String[] keyValuePairs = query.split("/");
        if (keyValuePairs.length % 2 != 1) {
            return Collections.emptyList();
        }
        int length = keyValuePairs.length / 2;
        list = new ArrayList<>(length);
        for (int i = 0; i < length; i++) {
            list.add(new BasicNameValuePair(keyValuePairs[i * 2 + 1], keyValuePairs[i * 2 + 2]));
        }
        return list;
    }

    /**
     * Reply of getThreadListByBoardId: retList stays null when the page carries no posts, and
     * allowdirectpost is copied from data.
     */
    public static class BbsPostInfoResult {
        public int code;
        public List<BbsPostInfo> retList = null;
        public int page;
        public boolean isLastPage = false;
        public int allowdirectpost;
    }

    /**
     * Sends page, offset and fid, typeid only when non-empty, a dummy timestamp, and then the
     * caller's extra pairs. nvps must not be null, because addAll runs before the try block. The
     * result is null for an empty reply or a failure before parsing; once created, its code holds
     * the server's code.
     */
    public static BbsPostInfoResult getThreadListByBoardId(String fid,
            String typeId, int page, int offset, List<BasicNameValuePair> nvps) {
        BbsPostInfoResult result = null;

        List<NameValuePair> nvps_temp = new ArrayList<NameValuePair>();
        nvps_temp.add(new BasicNameValuePair("page", String.valueOf(page)));
        nvps_temp.add(new BasicNameValuePair("offset", String.valueOf(offset)));
        nvps_temp.add(new BasicNameValuePair("fid", fid));
        if (!TextUtils.isEmpty(typeId)) {
            nvps_temp.add(new BasicNameValuePair("typeid", typeId));
        }
        // The current time in whole seconds, so requests made in different seconds carry different
        // query strings.
        nvps_temp.add(new BasicNameValuePair("dummy", String
                .valueOf(System.currentTimeMillis() / 1000)));
        nvps_temp.addAll(nvps);

        try {
            String jsonStr = HttpV1Utils.doHttpGetV1Simple(
                    GET_THREAD_LIST_BY_BOARD_ID, nvps_temp);
            if (!TextUtils.isEmpty(jsonStr)) {
                JSONObject jsonObject = new JSONObject(jsonStr);
                result = new BbsPostInfoResult();
                result.code = jsonObject.optInt("code");
                if (result.code == BbsApiManager.CODE_SUCCESS) {
                    JSONObject jsonData = jsonObject.optJSONObject("data");
                    if (jsonData != null) {
                        JSONArray postList = jsonData
                                .optJSONArray("forum_data");
                        // page_count and page are read as strings and parsed; a missing value
                        // gives an empty string and a NumberFormatException, which is caught,
                        // returning the result with code already set and no list.
                        int pageCount = Integer.parseInt(jsonData
                                .optString("page_count"));
                        result.page = Integer.parseInt(jsonData
                                .optString("page"));
                        result.allowdirectpost = jsonData.optInt("allowdirectpost");
                        // Example: page 3 with page_count 3 sets isLastPage; a zero on either side
                        // leaves it false.
                        if (pageCount >0 && result.page > 0 && result.page >= pageCount) {
                            result.isLastPage = true;
                        }
                        if (postList != null) {
                            int postListLen = postList.length();
                            if (postListLen > 0) {
                                result.retList = new ArrayList<BbsPostInfo>();
                                for (int i = 0; i < postListLen; i++) {
                                    JSONObject postObj = postList.getJSONObject(i);
                                    BbsPostInfo postInfo = new BbsPostInfo(postObj);
                                    // Filtering against the remembered page: when the returned
                                    // page number differs from it, posts whose tid was kept from
                                    // that page are dropped; when it is the same page again, every
                                    // post is kept. Example: page 1 kept A, B and C, then page 2
                                    // arrives as C and D, so only D is returned.
                                    if (mBoardLastPageNum != result.page) {
                                        if (!mBoardLastPage.containsKey(postInfo.getTid())) {
                                            result.retList.add(postInfo);
                                        }
                                    } else {
                                        result.retList.add(postInfo);
                                    }
                                }
                                // The memory is then replaced with this page's kept tids, so it
                                // reflects only the latest call; an empty forum_data array or a
                                // JSON error inside the loop leaves it untouched.
                                mBoardLastPage.clear();
                                mBoardLastPageNum = result.page;
                                for(BbsPostInfo info : result.retList) {
                                    mBoardLastPage.put(info.getTid(), info.getTid());
                                }
                            }
                        }
                    }
                }
            }
        } catch (MalformedURLException e) {
            LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
        } catch (IOException e) {
            LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
        } catch (JSONException e) {
            LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
        } catch (NumberFormatException e) {
            LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
        }

        return result;
    }

    /**
     * Returns null when jsonData or type_data is missing, an empty list when type_data is empty,
     * and otherwise one ThreadTypeInfo per element. A non-object element throws JSONException,
     * which is logged, and the entries parsed before it are returned.
     */
    public static List<ThreadTypeInfo> analyzeThreadType(JSONObject jsonData) {
        List<ThreadTypeInfo> infoList = null;
        if (jsonData != null) {
            try {
                JSONArray infoArray = jsonData
                        .optJSONArray("type_data");
                int infoNumber = 0;
                if (infoArray != null) {
                    infoNumber = infoArray.length();
                    if (infoNumber > 0) {
                        infoList = new ArrayList<ThreadTypeInfo>();
                        for (int i = 0; i < infoNumber; i++) {
                            JSONObject infoObj = infoArray.getJSONObject(i);
                            ThreadTypeInfo info = new ThreadTypeInfo(infoObj);
                            infoList.add(info);
                        }
                    } else {
                        infoList = new ArrayList<ThreadTypeInfo>();
                    }
                } else {
                    infoList = null;
                }
            } catch (JSONException e) {
                LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
            }
        }
        return infoList;
    }

    /**
     * fid goes into the URL path; anything other than a success reply with a data object returns
     * null.
     */
    public static NewBbsNewsListTopInfo getNewsListTopNumbers(String fid) {
        NewBbsNewsListTopInfo topInfo = null;

        try {
            ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
            String jsonStr = HttpV1Utils.doHttpGetV1Simple(
                    String.format(GET_NEWS_LIST_TOP_NUMBERS, fid), nvps);
            if (!TextUtils.isEmpty(jsonStr)) {
                JSONObject jsonObject = new JSONObject(jsonStr);
                if (jsonObject.optInt("code") == BbsApiManager.CODE_SUCCESS) {
                    JSONObject jsonData = jsonObject.optJSONObject("data");
                    if (jsonData != null) {
                        topInfo = new NewBbsNewsListTopInfo(jsonData);
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
        }
        return topInfo;
    }

    /**
     * Fetches the thread types for fid from a different path than getSendTypeList. On success the
     * data object is wrapped in a ThreadTypeList first and then stored in BbsThreadTypeDao keyed
     * by fid, so a DAO failure that throws one of the caught types still returns the already built
     * list.
     */
    public static ThreadTypeList getTypeListByBoardId(String fid) {

        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("fid", fid));
        ThreadTypeList typeList = null;

        try {
            String jsonStr = HttpV1Utils.doHttpGetV1Simple(
                    GET_BOARD_TYPE_LIST, nvps);
            if (!TextUtils.isEmpty(jsonStr)) {
                JSONObject jsonObject = new JSONObject(jsonStr);
                if (jsonObject.optInt("code") == BbsApiManager.CODE_SUCCESS) {
                    JSONObject jsonData = jsonObject.optJSONObject("data");
                    if (jsonData != null) {
                        typeList = new ThreadTypeList(jsonData);
                        BbsThreadTypeDao.getInstance().insert(fid, jsonData);
                    }
                }
            }
        } catch (MalformedURLException e) {
            LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
        } catch (IOException e) {
            LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
        } catch (JSONException e) {
            LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
        } catch (NumberFormatException e) {
            LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
        }

        return typeList;
    }

    public static class SendImageResult {
        public int code;
        public String img_url = "";
        public String aid = "";
        public String errorDescription = "";
    }

    /**
     * Returns an empty result with code 0 when there is no service token. Otherwise the token is
     * URL-encoded as UTF-8 and passed, with the file under the form field filedata, to
     * uploadFileCookie; fid goes into the URL path, and url and aid are read from data.
     */
    public static SendImageResult sendImage(Context context, File file, String fid) {
        SendImageResult result = new SendImageResult();
        String ret = null;

        LoginManager loginManager = LoginManager.getInstance();
        if(loginManager == null || TextUtils.isEmpty(loginManager.getServiceToken())){
            return result;
        }

        try {
            String serviceToken = loginManager == null ? "" : URLEncoder.encode(loginManager.getServiceToken(),"UTF-8");
            ret = HttpV1Utils.uploadFileCookie(context, String.format(SEND_IMAGE, fid), null, file, "filedata", serviceToken);
            if (!TextUtils.isEmpty(ret)) {
                JSONObject jsonObject = new JSONObject(ret);
                result.code = jsonObject.optInt("code");
                result.errorDescription = jsonObject.optString("msg");
                JSONObject jsonData = jsonObject.optJSONObject("data");
                if (jsonData != null) {
                    result.img_url = jsonData.optString("url");
                    result.aid = jsonData.optString("aid");
                }
            }
        } catch (IOException e) {
            LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
        } catch (JSONException e) {
            LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
        }
        return result;
    }

    public static class SendThreadResult {
        public int code;
        public String threadId = null;
        public String errorDescription = "";
    }

    /**
     * Posts a thread to the v11 template; miid is sent both in the URL path and as a form field.
     * message must not be null, since replace runs before the try block. Every "</br><br>" becomes
     * "</br>", so "a</br><br>b" is sent as "a</br>b". threadId is read from the top-level
     * thread_id member rather than from data, and null is returned for an empty reply or a failed
     * request.
     */
    public static SendThreadResult sendNewThread(String fid, String typeid,
            String subject, String message, int attachments, int special, String[] custom_fields) {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("miid", LoginManager.getInstance().getUserId()));
        nvps.add(new BasicNameValuePair("fid", fid));
        nvps.add(new BasicNameValuePair("typeid", typeid));
        nvps.add(new BasicNameValuePair("subject", subject));

        nvps.add(new BasicNameValuePair("message", message.replace("</br><br>", "</br>")));

        nvps.add(new BasicNameValuePair("special", String.valueOf(special)));
        nvps.add(new BasicNameValuePair("attachment", String.valueOf(attachments)));
        // custom_fields must hold at least two elements, a key and then its value. A shorter array
        // throws ArrayIndexOutOfBoundsException, which is not caught.
        nvps.add(new BasicNameValuePair(custom_fields[0], custom_fields[1]));

        String url = String.format(SEND_NEW_THREAD, LoginManager
                .getInstance().getUserId());

        SendThreadResult result = null;
        try {
            String jsonStr = HttpV1Utils.doHttpPostV1(url, nvps);
            if (!TextUtils.isEmpty(jsonStr)) {
                result = new SendThreadResult();
                JSONObject jsonObject = new JSONObject(jsonStr);
                result.code = jsonObject.optInt("code");
                result.errorDescription = jsonObject.optString("msg");
                result.threadId = jsonObject.optString("thread_id");
            }
        } catch (IOException e) {
            LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
        } catch (JSONException e) {
            LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
        }
        return result;
    }

    /**
     * Question-and-answer variant posted to the v12 template. reward is placed between special and
     * attachment, and the message rewrite, custom field and result handling match sendNewThread.
     */
    public static SendThreadResult sendQandAThread(String fid, String typeid,
                                            String subject, String message, int attachments, int special,
                                            int reward, String[] custom_fields) {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("miid", LoginManager
                .getInstance().getUserId()));
        nvps.add(new BasicNameValuePair("fid", fid));
        nvps.add(new BasicNameValuePair("typeid", typeid));
        nvps.add(new BasicNameValuePair("subject", subject));

        nvps.add(new BasicNameValuePair("message", message.replace("</br><br>", "</br>")));
        nvps.add(new BasicNameValuePair("special", String.valueOf(special)));
        nvps.add(new BasicNameValuePair("reward", String.valueOf(reward)));
        nvps.add(new BasicNameValuePair("attachment", String.valueOf(attachments)));
        // This uses the same two-element key and value rule as sendNewThread. Here reward is sent
        // too.
        nvps.add(new BasicNameValuePair(custom_fields[0], custom_fields[1]));

        String url = String.format(SEND_QANDA_THREAD, LoginManager
                .getInstance().getUserId());

        SendThreadResult result = null;
        try {
            String jsonStr = HttpV1Utils.doHttpPostV1(url, nvps);
            if (!TextUtils.isEmpty(jsonStr)) {
                result = new SendThreadResult();
                JSONObject jsonObject = new JSONObject(jsonStr);
                result.code = jsonObject.optInt("code");
                result.errorDescription = jsonObject.optString("msg");
                result.threadId = jsonObject.optString("thread_id");
            }
        } catch (IOException e) {
            LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
        } catch (JSONException e) {
            LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
        }
        return result;
    }

    /**
     * Returns null rather than an empty list for an empty reply, a non-success code, missing data
     * or an empty rate_list. A caught exception returns what was built so far, which is null
     * unless an entry constructor throws partway through.
     */
    public static ArrayList<BbsRateItemInfo> getRateList(String tid) {
        ArrayList<BbsRateItemInfo> rateItemList = null;
        try {
            ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
            String jsonString = HttpV1Utils.doHttpGetV1Lite(
                    String.format(GET_RATE_LIST, tid), nvps);
            if (TextUtils.isEmpty(jsonString)) {
                return null;
            }
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject.optInt("code") != BbsApiManager.CODE_SUCCESS) {
                return null;
            }
            JSONObject jsonData = jsonObject.optJSONObject("data");
            if (jsonData == null) {
                return null;
            }
            JSONArray rateArray = jsonData.optJSONArray("rate_list");
            if (rateArray == null || rateArray.length() <= 0) {
                return null;
            }
            rateItemList = new ArrayList<BbsRateItemInfo>();
            for (int i = 0; i < rateArray.length(); ++i) {
                rateItemList.add(new BbsRateItemInfo(rateArray.optJSONObject(i)));
            }
        } catch (Exception e) {
            LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
        }
        return rateItemList;
    }

    public static class MyReplyInfoResult {
        public int code;
        public ArrayList<MyReplyInfo> resultList = null;
        public int page;
        public boolean isLastPage = false;
    }

    public static class MyThreadInfoResult {
        public int code;
        public ArrayList<MyThreadInfo> resultList = null;
        public int page;
        public boolean isLastPage = false;
    }

    public static int mMyReplyLastPageNum = 0;
    public static HashMap<String, String> mMyReplyLastPage = new HashMap<String, String>();
    /**
     * Paging memory for getMyThreadList, kept apart from the board-list fields so the two lists
     * filter independently; it is shared across every uid passed in.
     */
    public static int mMyThreadLastPageNum = 0;
    public static HashMap<String, String> mMyThreadLastPage = new HashMap<String, String>();
    /**
     * Uses the signed-in user's id and returns null, without contacting the server, when there is
     * none.
     */
    public static MyThreadInfoResult getMyThreadList(int page, int offset) {
        String myUid = LoginManager.getInstance().getUserId();
        if (myUid != null && !TextUtils.isEmpty(myUid)) {
            return getMyThreadList(page, offset, myUid);
        }
        return null;
    }

    /**
     * Lists the threads of uid, which is appended to the URL as a miid path segment, and page 1
     * adds refresh=1. Page parsing, isLastPage and the previous-page filter follow
     * getThreadListByBoardId, reading thread_data and using the mMyThread fields.
     */
    public static MyThreadInfoResult getMyThreadList(int page, int offset, String uid) {
        MyThreadInfoResult result = null;
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("page", String.valueOf(page)));
        nvps.add(new BasicNameValuePair("offset", String.valueOf(offset)));
        nvps.add(new BasicNameValuePair("dummy", String.valueOf(System.currentTimeMillis() / 1000)));
        if (page == 1) {
            nvps.add(new BasicNameValuePair("refresh", "1"));
        }
        try {
            String jsonStr = HttpV1Utils.doHttpGetV1Lite(
                    String.format(GET_USER_THREAD_LIST + "/miid/%s", uid), nvps);
            if (!TextUtils.isEmpty(jsonStr)) {
                JSONObject jsonObject = new JSONObject(jsonStr);
                result = new MyThreadInfoResult();
                result.code = jsonObject.optInt("code");
                if (result.code == BbsApiManager.CODE_SUCCESS) {
                    JSONObject jsonData = jsonObject.optJSONObject("data");
                    if (jsonData != null) {
                        JSONArray replyList = jsonData
                                .optJSONArray("thread_data");
                        int pageCount = Integer.parseInt(jsonData
                                .optString("page_count"));
                        result.page = Integer.parseInt(jsonData
                                .optString("page"));
                        if (pageCount >0 && result.page > 0 && result.page >= pageCount) {
                            result.isLastPage = true;
                        }
                        if (replyList != null) {
                            int postListLen = replyList.length();
                            if (postListLen > 0) {
                                result.resultList = new ArrayList<MyThreadInfo>();
                                for (int i = 0; i < postListLen; i++) {
                                    JSONObject postObj = replyList.getJSONObject(i);
                                    // Each entry is built as MyReplyInfo and stored in the
                                    // MyThreadInfo list, which compiles only because MyReplyInfo
                                    // is a MyThreadInfo.
                                    MyReplyInfo replyInfo = new MyReplyInfo(postObj);
                                    if (mMyThreadLastPageNum != result.page) {
                                        if (!mMyThreadLastPage.containsKey(replyInfo.getTid())) {
                                            result.resultList.add(replyInfo);
                                        }
                                    } else {
                                        result.resultList.add(replyInfo);
                                    }
                                }
                                mMyThreadLastPage.clear();
                                mMyThreadLastPageNum = result.page;
                                for(MyThreadInfo info : result.resultList) {
                                    mMyThreadLastPage.put(info.getTid(), info.getTid());
                                }
                            }
                        }
                    }
                }
            }
        } catch (MalformedURLException e) {
            LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
        } catch (IOException e) {
            LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
        } catch (JSONException e) {
            LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
        } catch (NumberFormatException e) {
            LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
        }

        return result;
    }

    /**
     * Uses the same token check and upload call as sendImage against the avatar endpoint, with no
     * fid; the image address is read from data.avatar rather than data.url and stored in img_url.
     */
    public static SendImageResult sendAvatar(Context context,
            File localImagePath) {
        String ret = null;
        SendImageResult result = new SendImageResult();
        LoginManager loginManager = LoginManager.getInstance();
        if(loginManager == null || TextUtils.isEmpty(loginManager.getServiceToken())){
            return result;
        }
        try {
            String serviceToken = loginManager == null ? "" : URLEncoder.encode(loginManager.getServiceToken(),"UTF-8");
            ret = HttpV1Utils.uploadFileCookie(context, SEND_AVATAR, null, localImagePath, "filedata", serviceToken);
            if (!TextUtils.isEmpty(ret)) {
                JSONObject jsonObject = new JSONObject(ret);
                result.code = jsonObject.optInt("code");
                result.errorDescription = jsonObject.optString("msg");
                JSONObject jsonData = jsonObject.optJSONObject("data");
                if (jsonData != null) {
                    result.img_url = jsonData.optString("avatar");
                    result.aid = jsonData.optString("aid");
                }
            }
        } catch (IOException e) {
            LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
        } catch (JSONException e) {
            LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
        }
        return result;
    }

    /**
     * Sends type as a query parameter and only logs the reply text; nothing reports success to the
     * caller, and an I/O error is logged and swallowed.
     */
    public static void readAllMessage(String type) {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("type", type));
        try {
            String jsonStr = HttpV1Utils.doHttpGetV1Simple(READ_ALL,nvps);
            if (jsonStr != null) {
                LogUtil.d(TAG, jsonStr);
            }
        } catch (IOException e) {
            LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
        }
    }
}
