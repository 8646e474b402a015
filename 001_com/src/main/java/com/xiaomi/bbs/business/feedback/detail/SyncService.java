/*
 * Sends feedback drafts to the forum server from a background IntentService, uploading any
 * attachments and an optional bug report log before posting the thread. onHandleIntent routes each
 * intent to one of two paths: a new draft, which is either sent at once or saved to preferences
 * while a log is built, or a bug-report-complete intent, which restores the saved draft and sends
 * it. sendFeedbackDraft uploads each file through uploadAttachment, collects the returned aids,
 * posts everything with sendNewThreadV12 and drives the notification progress.
 * BbsReceiver.mIsBuildingLog is raised in dispatchDraft, and BbsReceiver.resetStatus is called on
 * each exit path of the send.
 */
package com.xiaomi.bbs.business.feedback.detail;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.business.feedback.utils.AttachmentResult;
import com.xiaomi.bbs.business.feedback.utils.BbsAccountManager;
import com.xiaomi.bbs.business.feedback.utils.BbsNotificationManager;
import com.xiaomi.bbs.qanda.util.FeedbackBroadcastUtil;
import com.xiaomi.bbs.qanda.util.FormatUtil;
import com.xiaomi.bbs.editor.util.ImageProvider;
import com.xiaomi.bbs.business.feedback.utils.PreferencesUtil;
import com.xiaomi.bbs.util.StringUtils;
import com.xiaomi.bbs.qanda.util.UiUtil;
import com.xiaomi.bbs.model.BbsApiManager;
import com.xiaomi.bbs.network.HttpV1Utils;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncService extends IntentService {
    public static final String POST_TOPIC = "post_topic";
    public static final String NEW_FEEDBACK = "post_feedback";
    private static final String TAG = SyncService.class.getSimpleName();
    /**
     * The source type picks how uploadAttachment turns a Uri into a file path: a content Uri is
     * resolved through ImageProvider, while a file-path source uses the Uri's string form as the
     * path.
     */
    private static final int SOURCE_CONTENT_URI = 0;
    private static final int SOURCE_FILE_PATH = 1;
    private static final int SOURCE_UNUSED = 2;

    private Uri mDbUri;
    private Map<String, String> mAccountCookies;
    /**
     * Created in onCreate, before any intent is handled, so toasts raised on the worker thread can
     * be posted to the main looper.
     */
    private Handler mMainHandler;

    public SyncService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (null == intent) {
            return;
        }

        mDbUri = intent.getParcelableExtra("db_uri");

        String action = intent.getAction();
        if (null == action) {
            return;
        }
        // Re-read for every intent, before the action is matched.
        mAccountCookies = BbsAccountManager.getInstance().getAccountCookie();

        switch (action) {
            case NEW_FEEDBACK:
                // The draft arrives as a JSON string and is rebuilt with FeedbackDraft.fromJson; a
                // missing extra ends the intent without sending anything.
                String cursor = intent.getStringExtra("feedback_draft");
                if (null != cursor) {
                    FeedbackDraft item = FeedbackDraft.fromJson(cursor);
                    boolean needslog = intent.getBooleanExtra("need_bugreport", false);
                    dispatchDraft(item, needslog);
                }
                break;
            case "miui.intent.action.BUGREPORT_COMPLETE":
                // The intent's data Uri points at the generated log and may be null, in which case
                // the saved draft is sent without one.
                Uri uri = intent.getData();
                onBugreportComplete(uri);
                break;
            default:
                break;
        }
    }

    private void dispatchDraft(FeedbackDraft draft, boolean needlog) {
        // Raised before either branch; sendFeedbackDraft or onBugreportComplete clears it through
        // BbsReceiver.resetStatus once the send ends.
        BbsReceiver.mIsBuildingLog = true;

        // Without a log the draft is sent at once; otherwise it is parked in preferences,
        // DumpBugreportTimerService is started, and the send resumes later in onBugreportComplete.
        if(!needlog) {
            sendFeedbackDraft(draft);
        } else {
            FeedbackBroadcastUtil.handleSecretCode(this,"284");
            BbsNotificationManager.getInstance().cancel(4);

            // save draft to SharedPreferences, so it can be sent once the bugreport is ready
            PreferencesUtil.saveFeedbackDraft(this, draft);

            Intent serviceIntent = new Intent(SyncService.this, DumpBugreportTimerService.class);
            startService(serviceIntent);
        }
    }

    /**
     * Progress runs 0, then up to 40 while attachments upload, 90 before the post and 100 on
     * success. Notification 1 carries this progress, notification 2 is shown on every failure and
     * notification 3 on success.
     */
    private void sendFeedbackDraft(FeedbackDraft draft) {
        if (null == draft) {
            BbsReceiver.resetStatus();
            return;
        }
        String attachments = null;
        List<String> list = new ArrayList<>();
        String options = draft.getOptions();
        BbsNotificationManager notificationManager = BbsNotificationManager.getInstance();
        notificationManager.setFeedbackDraft(draft);
        notificationManager.cancel(2);
        notificationManager.showNotification(1, 0);

        try {
            // An IOException or JSONException from any upload aborts the whole send, while an
            // upload that returns an empty aid is just left out of the list.
            List<Uri> attachUris = Arrays.asList(draft.getAttachUris());
            if (attachUris.size() > 0) {
                int index = 0;
                for (Uri uri : attachUris) {
                    String aid = uploadAttachment(uri, SOURCE_CONTENT_URI);
                    if (!TextUtils.isEmpty(aid)) {
                        list.add(aid);
                    }
                    index++;
                    // Integer division spreads the first 40 percent over the attachments; with 3
                    // attachments the steps are 13, 26 and 40.
                    notificationManager.showNotification(1, 40 * index / attachUris.size());
                }
                attachments = joinAttachments(list);
            } else {
                notificationManager.showNotification(1, 40);
            }

            Uri bugreport = draft.getBugreport();
            if (null != bugreport) {
                String aid = uploadAttachment(bugreport, SOURCE_FILE_PATH);
                if (!TextUtils.isEmpty(aid)) {
                    // The bug report aid is stored in the options JSON under key 83 and appended
                    // to the aid list. The content string was already joined above, so it carries
                    // only the image attachments. Options must be valid JSON here or the send
                    // aborts.
                    options = new JSONObject(options).put(String.valueOf(83), aid).toString();
                    list.add(aid);
                }
            }

        } catch (JSONException | IOException e) {
            e.printStackTrace();
            notificationManager.cancel(1);
            notificationManager.showNotification(2, 0);
            BbsReceiver.resetStatus();
            return;
        }

        notificationManager.showNotification(1, 90);
        int condition = 8;
        final String[] FEEDBACK_PARAM = new String[]{"", ""};
        String content = "";
        if (!StringUtils.isEmpty(attachments)) {
            content = attachments;
        }
        // Condition 8 goes out as the special parameter, and the two empty strings become one
        // extra empty-named form pair.
        BbsApiManager.SendThreadResult response = sendNewThreadV12(draft.getFid(),
                draft.getTypeId(),
                draft.getSubject(),
                content,
                condition,
                options,
                list,
                FEEDBACK_PARAM);

        if (response != null) {
            //toast错误信息
            UiUtil.showToast(response.errorDescription);
            if (response.code == BbsApiManager.CODE_SUCCESS) {
                notificationManager.showNotification(1, 100);
                notificationManager.cancel(1);
                notificationManager.showNotification(3, 0);
                BbsReceiver.resetStatus();
            } else {
                notificationManager.cancel(1);
                notificationManager.showNotification(2, 0);
                BbsReceiver.resetStatus();
            }
        } else {
            notificationManager.cancel(1);
            notificationManager.showNotification(2, 0);
            BbsReceiver.resetStatus();
        }
    }

    /**
     * Formats each aid with FormatUtil.formateAttachment and separates them with CRLF; for
     * example, two aids give the two formatted tags on separate lines. A null or empty list yields
     * "".
     */
    private String joinAttachments(List<String> list) {
        String joined = "";
        if (list == null || list.isEmpty()) {
            return joined;
        }
        StringBuilder b = new StringBuilder();
        for (String s : list) {
            if (b.length() > 0) {
                b.append("\r\n");
            }
            b.append(FormatUtil.formateAttachment(s));
        }
        joined = b.toString();
        return joined;
    }

    /**
     * Returns null for a null Uri, an unresolved path or an empty parsed result, and returns ""
     * after a toast when the server gives no response. Server-side failure and malformed JSON both
     * become an IOException, so the caller aborts the send.
     */
    private String uploadAttachment(Uri uri, int sourceType) throws IOException, JSONException {
        if (uri == null) {
            return null;
        }

        String filePath;
        if (sourceType == SOURCE_CONTENT_URI) {
            filePath = ImageProvider.getCopatiblePath(BbsApp.getContext(), uri);
        } else {
            //定位log
            filePath = uri.toString();
        }
        if (StringUtils.isEmpty(filePath)) return null;
        File file = new File(filePath);

        String attachResult = sendImageOrFileV12(BbsApp.getContext(), file, "16");
        if (StringUtils.notEmpty(attachResult)) {
            Gson gson = new Gson();
            AttachmentResult result;
            try {
                result = gson.fromJson(attachResult, AttachmentResult.class);
            } catch (JsonParseException e) {
                // Wrapping the Gson parse error as IOException lets sendFeedbackDraft treat it
                // like any upload failure.
                throw new IOException(e);
            }
            if (result == null) {
                return null;
            }
            if (result.isSuccess()) {
                return result.getAid();
            } else {
                final String message = result.getMsg();
                // The toast goes through mMainHandler, because this method runs on the
                // IntentService worker thread.
                showToast(getString(R.string.error_upload, message));
                throw new IOException(message);
            }
        } else {
            showToast(getString(R.string.error_upload, ""));
            return "";
        }
    }

    // 生成日志文件成功后，恢复发送
    private void onBugreportComplete(Uri uri) {
        // Resumes the send that dispatchDraft parked while the log was being built. With no saved
        // draft there is nothing to send, so only the status is reset.
        FeedbackDraft draft = PreferencesUtil.restoreFeedbackDraft(this);
        if (null != draft) {
            if (null != uri) {
                draft.setBugreport(uri);
            }
            sendFeedbackDraft(draft);
        } else {
            BbsReceiver.resetStatus();
        }
    }

    private void showToast(final String message) {
        // Toast needs a looper thread, so the call is posted to the main thread instead of being
        // shown from onHandleIntent's worker thread.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SyncService.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * @param fid          版块
     * @param cid          版块分类
     * @param subject      标题
     * @param message      主题信息
     * @param condition    功能类型
     * @param options      Json封装的参数
     * @param attachnew    多个aID数组
     * @param feedbackTyps 功能 固定参数
     **/
    public static BbsApiManager.SendThreadResult sendNewThreadV12(String fid, String cid, String subject,
                                                                  String message, int condition,
                                                                  String options, List<String> attachnew,
                                                                  String[] feedbackTyps) {

        // The attachment flag is 1 only when at least one aid exists. The message has each
        // "</br><br>" collapsed to "</br>" before it is sent.
        boolean attachment = attachnew != null && attachnew.size() > 0;

        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("miid", LoginManager.getInstance().getUserId()));
        // 板块
        params.add(new BasicNameValuePair("fid", fid));
        // 板块分类
        params.add(new BasicNameValuePair("typeid", cid));
        // 标题
        params.add(new BasicNameValuePair("subject", subject));
        // 主题信息
        params.add(new BasicNameValuePair("message", message.replace("</br><br>", "</br>")));

        params.add(new BasicNameValuePair("special", String.valueOf(condition)));

        // attachnew is sent in the List toString form, for example [12, 34].
        params.add(new BasicNameValuePair("attachment", String.valueOf(attachment ? 1 : 0)));
        //传递给新服务器的ID为aid
        params.add(new BasicNameValuePair("attachnew", attachnew.toString()));

        params.add(new BasicNameValuePair("options", options));

        params.add(new BasicNameValuePair(feedbackTyps[0], feedbackTyps[1]));
        String v9_post_new_thread = String.format("https://api.forum.example/bbsapp/thread/newthread/v/12/miid/%s",
                LoginManager.getInstance().getUserId());

        BbsApiManager.SendThreadResult result = null;
        try {
            // Returns null if the response is empty or an IOException or JSONException occurs.
            // Otherwise code, msg and thread_id are read with the opt getters, so a missing code
            // reads as 0.
            String res = HttpV1Utils.doHttpPostV1(v9_post_new_thread, params);

            if (!TextUtils.isEmpty(res)) {
                result = new BbsApiManager.SendThreadResult();
                JSONObject jObj = new JSONObject(res);
                result.code = jObj.optInt("code");
                result.errorDescription = jObj.optString("msg");
                // 获取thread_id
                result.threadId = jObj.optString("thread_id");
            }

        } catch (IOException e) {
            LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
        } catch (JSONException e) {
            LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
        }
        return result;

    }

    /**
     * 发送图片或附件
     *
     * @param file    文件
     * @param fid     版块id
     */
    public static String sendImageOrFileV12(Context context, File file, String fid) {
        try {
            String fileRet = "";
            LoginManager instance = LoginManager.getInstance();
            // The upload runs only when a service token exists; the token is URL-encoded as UTF-8
            // and passed to uploadFileCookie. Without a token, or after an IOException, the result
            // is "", which uploadAttachment treats as no response.
            if (instance != null && !TextUtils.isEmpty(instance.getServiceToken())) {
                fileRet = HttpV1Utils.uploadFileCookie(context, "https://api.forum.example/bbsapp/thread/forumupload/v/12", null, file,
                        "filedata", instance == null ? "" : URLEncoder.encode(instance.getServiceToken(), "UTF-8"));
            }
            return fileRet;
        } catch (IOException e) {
            LogUtil.e(TAG, ExceptionUtils.getStackTrace(e));
        }
        return "";
    }
}
