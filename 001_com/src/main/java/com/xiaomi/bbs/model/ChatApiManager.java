package com.xiaomi.bbs.model;

import android.text.TextUtils;

import com.xiaomi.bbs.network.HttpV1Utils;
import com.xiaomi.bbs.util.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers for the forum message endpoints. Each call returns null on network failure, JSON
 * failure or an empty response, so callers must null-check.
 */
public class ChatApiManager {
    public final static String HOST = "https://api.forum.example/bbsapp";

    public final static String VERSION_V4 = "/v/4";

    private static final String MSG_COUNTER = HOST + "/user/message" + VERSION_V4 + "/mod/unreadcount";

    /**
     * The two %d slots are filled with the page and then the page size; the URL calls the second
     * one "offset".
     */
    private static final String MSG_PRIVATE_LIST = HOST + "/user/message" + VERSION_V4 + "/mod/privatemessagelist/page/%d/offset/%d";
    private static final String MSG_SEND_MESSAGE = HOST + "/user/sendmessage" + VERSION_V4;

    private static final String MSG_SYSITEM_LIST = HOST + "/user/message" + VERSION_V4 + "/mod/messagelist/message_type/%d/page/%d/offset/%d";
    /**
     * The first %s is the key name, either dialog_id or miid, and the second is its value, so a
     * dialogue can be looked up by either one.
     */
    private static final String MSG_DIALOG_LIST = HOST + "/user/message" + VERSION_V4 + "/mod/privatemessagedialog/%s/%s/page/%d/offset/%d";
    private static final String MSG_REQUEST_KEY_DIALOG = "dialog_id";
    private static final String MSG_REQUEST_KEY_MIID = "miid";

    public final static int MSG_SYSTEM = 1;
    public final static int MSG_REPLY = 2;
    public final static int MSG_COMMENT = 3;
    public final static int MSG_RATE = 4;
    public final static int MSG_REFERENCE = 5;

    public static final int FLAG_UNREAD = 1;
    public static final int FLAG_READ = 2;

    private static final String TAG = ChatApiManager.class.getSimpleName();
    public static final int CODE_SUCCESS = 200;

    public static class MySystemMsgInfoResult {
        public ArrayList<MySystemMsgInfo> msgList;
        public int code;
        public String msg;
        public int page;
        public boolean isLastPage;

        @Override
        public String toString() {
            return "MySystemMsgInfoResult{" +
                    "msgList=" + msgList +
                    ", code=" + code +
                    ", msg='" + msg + '\'' +
                    ", page=" + page +
                    ", isLastPage=" + isLastPage +
                    '}';
        }
    }

    /**
     * The friendId argument is not used; only the message type, page and page size go into the
     * URL.
     */
    public static MySystemMsgInfoResult getSysteMessageListInfo(int page, int pageSize, int messageType, int friendId) {
        String url;
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        MySystemMsgInfoResult mySystemMsgInfoResult = null;
        try {
            url = String.format(MSG_SYSITEM_LIST, messageType, page, pageSize);
            String response = HttpV1Utils.doHttpGetV1Simple(url, params);
            LogUtil.d("test", response);
            if (!TextUtils.isEmpty(response)) {
                JSONObject respJson = new JSONObject(response);
                mySystemMsgInfoResult = new MySystemMsgInfoResult();
                mySystemMsgInfoResult.code = respJson.optInt("code");
                mySystemMsgInfoResult.msg = respJson.optString("msg");
                // On a non-200 code the result still carries code and msg, but msgList stays null.
                if (mySystemMsgInfoResult.code == CODE_SUCCESS) {
                    JSONObject dataObj = respJson.optJSONObject("data");
                    if (dataObj != null) {
                        JSONArray msgListJson = dataObj.optJSONArray("messagelist");
                        mySystemMsgInfoResult.msgList = analyzeMsgSystemInfo(msgListJson);
                        mySystemMsgInfoResult.page = dataObj.optInt("page");
                        // This is true when the returned page equals "page_count". If both keys
                        // are missing they both read 0 and the result counts as the last page.
                        mySystemMsgInfoResult.isLastPage = dataObj.optInt("page_count") == mySystemMsgInfoResult.page;
                    }
                }
            }
        } catch (IOException e) {
            LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
        } catch (JSONException e) {
            LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
        }
        return mySystemMsgInfoResult;

    }

    private static ArrayList<MySystemMsgInfo> analyzeMsgSystemInfo(JSONArray msgListJson) {
        ArrayList<MySystemMsgInfo> mySystemMsgInfoList = new ArrayList<MySystemMsgInfo>();
        // The caller may pass null when "messagelist" is missing; length() would then throw a
        // NullPointerException, which no catch here handles.
        for (int i = 0; i < msgListJson.length(); i++) {

            JSONObject Obj = msgListJson.optJSONObject(i);
            // Non-object entries reach the constructor as null.
            MySystemMsgInfo myMsgInfo = new MySystemMsgInfo(Obj);
            mySystemMsgInfoList.add(myMsgInfo);
        }
        return mySystemMsgInfoList;
    }

    public static class MyPrivateMsgInfoResult {
        public ArrayList<MyPrivateMsgInfo> msgList;
        public int code;
        public String msg;
        public int page;
    }

    /**
     * The msgList is null when the response lacks "dialoglist" (see analyzeMsgPrivateInfo) or the
     * code is not 200.
     */
    public static MyPrivateMsgInfoResult getMyPrivateMsgInfoList(int page, int pageSize) {
        String url;
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        MyPrivateMsgInfoResult myPrivateMsgInfoResult = null;
        try {
            url = String.format(MSG_PRIVATE_LIST, page, pageSize);
            String response = HttpV1Utils.doHttpGetV1Simple(url, params);
            if (!TextUtils.isEmpty(response)) {
                JSONObject respJson = new JSONObject(response);
                myPrivateMsgInfoResult = new MyPrivateMsgInfoResult();
                myPrivateMsgInfoResult.code = respJson.optInt("code");
                myPrivateMsgInfoResult.msg = respJson.optString("msg");
                if (myPrivateMsgInfoResult.code == CODE_SUCCESS) {
                    JSONObject dataObj = respJson.optJSONObject("data");
                    if (dataObj != null) {
                        JSONArray msgListJson = dataObj.optJSONArray("dialoglist");
                        myPrivateMsgInfoResult.msgList = analyzeMsgPrivateInfo(msgListJson);
                        myPrivateMsgInfoResult.page = dataObj.optInt("page");
                    }
                }
            }
        } catch (IOException e) {
            LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
        } catch (JSONException e) {
            LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
        }
        return myPrivateMsgInfoResult;
    }

    private static ArrayList<MyPrivateMsgInfo> analyzeMsgPrivateInfo(JSONArray msgListJson) {
        ArrayList<MyPrivateMsgInfo> myPrivateMsgInfoList = new ArrayList<MyPrivateMsgInfo>();
        for (int i = 0; i < msgListJson.length(); i++) {

            JSONObject Obj = msgListJson.optJSONObject(i);
            MyPrivateMsgInfo MyPrivateMsgInfo = new MyPrivateMsgInfo(Obj);
            myPrivateMsgInfoList.add(MyPrivateMsgInfo);
        }
        return myPrivateMsgInfoList;
    }

    public static class ChatDetailInfoResult {
        public ArrayList<ChatDetailInfo> mainList;
        public int code;
        public String msg;
        public int page;
    }

    public static ChatDetailInfoResult getChatInfoDetail(int dialogId, String miid, int page, int pageSize) {
        ChatDetailInfoResult chatDetailInfoResult = null;
        String url;
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        try {
            String response = null;
            // A nonzero dialogId takes priority. The miid is used only when dialogId is 0.
            if (dialogId != 0) {
                url = String.format(MSG_DIALOG_LIST, MSG_REQUEST_KEY_DIALOG, String.valueOf(dialogId), page, pageSize);
                response = HttpV1Utils.doHttpGetV1Simple(url, params);
            } else {
                url = String.format(MSG_DIALOG_LIST, MSG_REQUEST_KEY_MIID, miid, page, pageSize);
                response = HttpV1Utils.doHttpGetV1Simple(url, params);
            }
            if (!TextUtils.isEmpty(response)) {
                chatDetailInfoResult = analyzeChatDetailAllInfo(response);
            }

        } catch (IOException e) {
            LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
        }
        return chatDetailInfoResult;

    }

    /**
     * This is public so that a cached response string can be parsed the same way as a live one.
     */
    public static ChatDetailInfoResult analyzeChatDetailAllInfo(String allJsonData) {
        ChatDetailInfoResult chatDetailInfoResult = null;
        try {
            if (allJsonData != null && !TextUtils.isEmpty(allJsonData)) {
                JSONObject respJson = new JSONObject(allJsonData);
                chatDetailInfoResult = new ChatDetailInfoResult();
                chatDetailInfoResult.code = respJson.optInt("code");
                if (chatDetailInfoResult.code == CODE_SUCCESS) {
                    JSONObject dataObj = respJson.optJSONObject("data");
                    if (dataObj != null) {
                        chatDetailInfoResult.mainList = analyzeChatDetailPartInfo(dataObj, "messagelist");
                        chatDetailInfoResult.page = dataObj.optInt("page");
                    }
                }
            }

        } catch (JSONException e) {
            LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
        } catch (NumberFormatException e) {
            LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
        }
        return chatDetailInfoResult;

    }

    private static ArrayList<ChatDetailInfo> analyzeChatDetailPartInfo(JSONObject partJsonData, String partKey) {
        if (partJsonData != null) {
            ArrayList<ChatDetailInfo> chatDetailInfoList = null;
            try {
                JSONArray arrayJson = partJsonData.optJSONArray(partKey);
                // A missing array returns null, but an empty array returns an empty list, so
                // callers can tell the two cases apart.
                if (arrayJson == null) {
                    return null;
                }
                int len = arrayJson.length();
                if (len <= 0) {
                    return new ArrayList<ChatDetailInfo>();
                }
                chatDetailInfoList = new ArrayList<ChatDetailInfo>();

                for (int i = 0; i < len; i++) {
                    // getJSONObject throws on a bad entry. The catch then returns the items parsed
                    // so far, not null.
                    JSONObject json = arrayJson.getJSONObject(i);
                    ChatDetailInfo chatDetailInfo = new ChatDetailInfo(json);

                    // The comparison is with the last item already added, whose time may have been
                    // set to 0 in an earlier step. For example, times 1000, 1200 and 1400 become
                    // 1000, 0 and 1400: 1400 is compared with 0, not with 1200, so the 300-second
                    // window restarts after each suppressed time.
                    if (chatDetailInfoList.size() >= 1) {
                        ChatDetailInfo tempChatDetailInfo = chatDetailInfoList
                                .get(chatDetailInfoList.size() - 1);
                        // 与上一条消息的时间间隔小于 5 * 60 时，将时间设置为0
                        if (Math.abs(chatDetailInfo.getTime() - tempChatDetailInfo.getTime()) < 5 * 60) {
                            chatDetailInfo.setTime(0);
                        }
                    }
                    chatDetailInfoList.add(chatDetailInfo);
                }
            } catch (JSONException e) {
                LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
            }
            return chatDetailInfoList;
        }
        return null;
    }

    public static class PostMessageInfoResult {
        public int code;
        public String errorDescription = "";
    }

    /**
     * Nothing is sent, and null is returned, when the miid or the content is empty.
     */
    public static PostMessageInfoResult sendComment(int dialogId, String miid, String content) {
        PostMessageInfoResult messageInfoRes = null;
        if (!TextUtils.isEmpty(miid) && !TextUtils.isEmpty(content)) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            NameValuePair pair = new BasicNameValuePair("message", content);
            params.add(pair);
            params.add(new BasicNameValuePair("to_miid", miid));
            // A dialogId of 0 means no existing dialogue, so the parameter is left out.
            if (dialogId != 0) {
                params.add(new BasicNameValuePair("dialog_id", String.valueOf(dialogId)));
            }
            try {
                String response = HttpV1Utils.doHttpPostV1(MSG_SEND_MESSAGE, params);
                if (!TextUtils.isEmpty(response)) {
                    messageInfoRes = new PostMessageInfoResult();
                    JSONObject obj = new JSONObject(response);
                    messageInfoRes.code = obj.optInt("code");
                    if (messageInfoRes.code != CODE_SUCCESS) {
                        // On failure the server's "data" field is treated as the error text. On
                        // success errorDescription stays "".
                        messageInfoRes.errorDescription = obj.optString("data");
                    }
                }
            } catch (IOException e) {
                LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
            } catch (JSONException e) {
                LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
            }
        }

        return messageInfoRes;
    }


    // 检查未读消息数
    public static int[] getMsgCounter() {
        String url;
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        int[] result = null;
        try {
            url = MSG_COUNTER;
            String response = HttpV1Utils.doHttpGetV1Simple(url, params);
            if (!TextUtils.isEmpty(response)) {
                JSONObject respJson = new JSONObject(response);
                int code = respJson.optInt("code");
                if (code == CODE_SUCCESS) {
                    JSONObject dataObj = respJson.optJSONObject("data");
                    if (dataObj != null) {
                        // The returned array holds the private-message count at index 0 and all
                        // other message counts at index 1.
                        result = new int[2];
                        // 私信未读数
                        result[0] = dataObj.optInt("private_count");
                        // 其他信息未读数
                        result[1] = dataObj.optInt("other_count");
                    }
                }
            }
        } catch (IOException e) {
            LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
        } catch (JSONException e) {
            LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
        }
        return result;
    }

}
