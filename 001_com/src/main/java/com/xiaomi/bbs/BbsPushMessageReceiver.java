/*
 * Receives push payloads and command results from the MiPush SDK and turns them into in-app
 * navigation. onReceiveMessage records the message fields and drops messages whose alias does not
 * match the logged-in user. It then posts the message, with its Context, to the app's
 * PushMsgHandler. The handler parses the content as JSON and switches on its type_id string to
 * build and start an intent, in most branches only when isNotified() is true. onCommandResult
 * reacts to a register result by binding the user id as alias and subscribing to topics, and
 * stores the arguments of other commands in instance fields.
 */
package com.xiaomi.bbs;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.xiaomi.bbs.activity.BbsNewsListActivity;
import com.xiaomi.bbs.activity.BbsWebActivity;
import com.xiaomi.bbs.activity.MainActivity;
import com.xiaomi.bbs.activity.UIHelper;
import com.xiaomi.bbs.util.Device;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.util.TrackUtil;
import com.xiaomi.bbs.xmsf.account.LoginManager;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public class BbsPushMessageReceiver extends PushMessageReceiver {
    private static final String TAG = BbsPushMessageReceiver.class.getSimpleName();
    /**
     * Last values reported by the SDK callbacks; each callback overwrites them and none are reset
     * between callbacks.
     */
    private String mRegId;
    /**
     * Stays -1 until the first command result is recorded.
     */
    private long mResultCode = -1;
    private String mReason;
    private String mCommand;
    private String mMessage;
    private String mTopic;
    private String mAlias;
    private String mStartTime;
    private String mEndTime;

    /**
     * Public topic that onCommandResult subscribes to on every register result.
     */
    private static final String TOPIC = "mibbs";

    public static final int NOTIFICATION_ID_ORDER = 453154;
    public static final int NOTIFICATION_ID_CAMPAIGN = 453155;
    public static final int NOTIFICATION_ID_SALE_OUT_REFILL = 453156;
    public static final int NOTIFICATION_ID_ORDER_REMIND = 453157;

    /**
     * Binds the user id as this device's push alias through the application context, so pushes
     * addressed to that alias reach this device.
     */
    public static void setAlias(String uid){
        MiPushClient.setAlias(BbsApp.getContext(), uid, null);
    }

    @Override
    public void onReceiveMessage(Context context, MiPushMessage message) {
        mMessage = message.getContent();
        LogUtil.d(TAG, "push msg:" + mMessage);

        // The topic takes precedence: the alias is recorded only when the topic is empty, so a
        // message carrying both sets only mTopic.
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }

        String alias = message.getAlias();
        String uid = LoginManager.getInstance().getUserId();
        // The alias is matched by suffix. With uid 123, an alias ending in 123 passes, while alias
        // abc456 is unset and the message is dropped. If either value is empty the check is
        // skipped and the message is handled.
        if(!TextUtils.isEmpty(alias) && !TextUtils.isEmpty(uid) && !alias.endsWith(uid)){ //去掉已经逻辑退出了的uid的推送
            MiPushClient.unsetAlias(BbsApp.getContext(), alias, null);
            return;
        }

        //交给PushMsgHandler处理跳转
        Message msg = Message.obtain();
        // A Message carries a single obj, so the context and the push message are wrapped together
        // in MsgParam.
        MsgParam p = new MsgParam();
        p.context = context;
        p.message = message;
        msg.obj = p;
        // Navigation happens later, when the handler's looper delivers this message, not inside
        // this callback.
        BbsApp.getPushMsgHandler().sendMessage(msg);
    }

    /**
     * Carrier pairing the receiving Context with its push message; handleMessage reads both fields
     * directly.
     */
    private static class MsgParam{
        Context context;
        MiPushMessage message;
    }

    /**
     * Dispatches push content by type_id. msg.obj must be a MsgParam, because it is cast without a
     * check.
     */
    public static class PushMsgHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            MsgParam msgParam = (MsgParam)msg.obj;

            JSONObject jsonObject = null;
            try {
                LogUtil.d(TAG, "push content:" + msgParam.message.getContent());
                // Invalid JSON is only logged; jsonObject stays null and the message is ignored.
                jsonObject = new JSONObject(msgParam.message.getContent());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(jsonObject != null){
                Context context = msgParam.context;
                // optString returns an empty string when type_id is absent, which matches no
                // branch, so such messages do nothing.
                String type = jsonObject.optString("type_id");

                // Thread push: opens MainActivity with action_type 2 and the thread, board and
                // author fields. Tracking runs even when the message was not notified, but the
                // activity starts only when it was.
                if ("0".equals(type)) {
                    String tid = jsonObject.optString("tid");
                    String boardName = jsonObject.optString("board_name");
                    String author_id = jsonObject.optString("author_id");
                    LoginManager lm =  LoginManager.getInstance();
                    if(lm != null){
                        TrackUtil.track2("p", lm.getUserId(), tid);
                    }
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.setAction("com.xiaomi.bbs.action_show_m_site");
                    intent.putExtra("tid", tid);
                    intent.putExtra("board_name", boardName);
                    intent.putExtra("author_id", author_id);
                    intent.putExtra("action_type", 2);
                    // FLAG_ACTIVITY_NEW_TASK is added because the received context is not assumed
                    // to be an Activity.
                    if(msgParam.message.isNotified()){
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }

                } else if ("1".equals(type)) {
                    String url = jsonObject.optString("url");
                    // The intent is built with the application context rather than the received
                    // one; url is an empty string if the field is missing.
                    Intent intent = new Intent(BbsApp.getContext(), BbsWebActivity.class);
                    intent.putExtra("com.xiaomi.bbs.extra_bbs_url", url);
                    if(msgParam.message.isNotified()){
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }

                } else if ("2".equals(type) || "3".equals(type)) {
                    //暂不处理

                }else if("4".equals(type)){
                    // The data field is read as text and parsed again. A missing data field gives
                    // an empty string, whose parse throws and is only logged.
                    if(msgParam.message.isNotified()) {
                        String intentString = jsonObject.optString("data");
                        try {
                            JSONObject jobj = new JSONObject(intentString);
                            if (jobj != null) {
                                String pluginId = jobj.optString("extra_plugin_id");
                                String PluginUrl = jobj.optString("extra_plugin_uri");
                                // extra_plugin_header defaults to true when absent.
                                boolean pluginHeader = jobj.optBoolean("extra_plugin_header", true);
                                JSONObject optString = jobj.optJSONObject("extra_string_array");
                                pluginAction(context, false, pluginId, PluginUrl, pluginHeader, optString);
                            } else {
                                ToastUtil.show("不合法的push!");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }else if("5".equals(type)){
                    if(msgParam.message.isNotified()) {
                        String intentString = jsonObject.optString("data");
                        try {
                            JSONObject jobj = new JSONObject(intentString);
                            if (jobj != null) {
                                String pluginId = jobj.optString("extra_plugin_id");
                                String PluginUrl = jobj.optString("extra_plugin_uri");
                                boolean pluginHeader = jobj.optBoolean("extra_plugin_header", true);
                                JSONObject optString = jobj.optJSONObject("extra_string_array");
                                // Same parsing as type 4, but the plugin is started with process
                                // set to true.
                                pluginAction(context, true, pluginId, PluginUrl, pluginHeader, optString);
                            } else {
                                ToastUtil.show("不合法的push!");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }else if("6".equals(type)){ //版块推送
                    if(msgParam.message.isNotified()){
                        String fid = jsonObject.optString("fid");
                        String fname = jsonObject.optString("fname");
                        String navimg = jsonObject .optString("navimg");
                        // The board list opens only when fid is present; fname and navimg may be
                        // empty strings.
                        if(!TextUtils.isEmpty(fid)){
                            BbsNewsListActivity.openThreadListOfBoard(fid, context, fname, "0", "0", "0", navimg);
                        }
                    }

                }else if("7".equals(type)){
                    if(msgParam.message.isNotified()){
                        String uriStr = jsonObject.optString("uri");
                        String packagename = jsonObject.optString("packagename");
                        // Returning here leaves handleMessage entirely, which is fine because no
                        // code follows the branch chain.
                        if(TextUtils.isEmpty(uriStr)){
                            return;
                        }
                        try{
                            // Opens whatever handles ACTION_VIEW for this uri. When packagename is
                            // set, resolution is limited to that package. Exceptions such as no
                            // matching activity are caught and logged.
                            Uri uri = Uri.parse(uriStr);
                            Intent it = new Intent(Intent.ACTION_VIEW,uri);
                            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            if(!TextUtils.isEmpty(packagename)){
                                it.setPackage(packagename);
                            }
                            context.startActivity(it);

                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                }else if("8".equals(type)){
                    if(msgParam.message.isNotified()){
                        String intentStr = jsonObject.optString("intent");
                        if(TextUtils.isEmpty(intentStr)){
                            return;
                        }
                        try{
                            // The intent field is an intent URI parsed with flags 0. The selector
                            // is then cleared and all four URI-grant flags are masked out, so the
                            // started intent carries neither a replacement selector nor URI
                            // permission grants.
                            Intent i = Intent.parseUri(intentStr, 0);
                            i.setSelector(null);
                            i.setFlags(i.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                            // The target is resolved before launching. If nothing resolves, or the
                            // activity is not exported, the push is dropped and nothing is
                            // started.
                            ActivityInfo info = i.resolveActivityInfo(context.getPackageManager(), 0);
                            if(info == null || !info.exported){
                                return;
                            }
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(i);

                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                }else if ("9".equals(type)) { //跳转投票
                    // Vote push: opens MainActivity with action_type 8 and the aid and cover url.
                    String aid = jsonObject.optString("aid");
                    String coverUrl = jsonObject.optString("cover");
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.setAction("com.xiaomi.bbs.action_show_m_site");
                    intent.putExtra("aid", aid);
                    intent.putExtra("cover", coverUrl);
                    intent.putExtra("action_type", 8);
                    if(msgParam.message.isNotified()){
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }else if("10".equals(type)){ //跳转图片
                    // Image push: action_type 9, with w, h and pid passed as strings exactly as
                    // received.
                    String url = jsonObject.optString("url");
                    String w = jsonObject.optString("w");
                    String h = jsonObject.optString("h");
                    String pid = jsonObject.optString("pid");
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.setAction("com.xiaomi.bbs.action_show_m_site");
                    intent.putExtra("url", url);
                    intent.putExtra("w", w);
                    intent.putExtra("h", h);
                    intent.putExtra("pid", pid);
                    intent.putExtra("action_type", 9);
                    if(msgParam.message.isNotified()) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }

                }else if("11".equals(type)){ //跳转用户
                    // The user push sets no action_type extra, unlike the other MainActivity
                    // branches.
                    String author_id = jsonObject.optString("author_id");
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.setAction("com.xiaomi.bbs.action_show_m_site");
                    intent.putExtra("author_id", author_id);
                    if(msgParam.message.isNotified()) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }
            }
        }

        /**
         * Copies the top-level values of bundleObj into a Bundle by runtime type, then starts the
         * plugin through UIHelper.PluginBuilder. Only Integer, String, Boolean and Double values
         * are copied; Long values, nested objects and arrays are left out. Example:
         * {"a":1,"b":"x","c":true} gives putInt a=1, putString b="x" and putBoolean c=true. A null
         * or empty bundleObj yields an empty Bundle.
         */
        private void pluginAction(Context context,boolean process,String pluginId,String pluginUrl, boolean showHeader, JSONObject bundleObj){
            Bundle extraBundle = new Bundle();
            if (bundleObj != null && bundleObj.length() != 0) {
                Iterator<String> iterator = bundleObj.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // The Integer check is a separate if, but an Integer matches none of the
                    // else-if types below, so each key is put only once.
                    if (bundleObj.opt(key) instanceof Integer) {
                        extraBundle.putInt(key, bundleObj.optInt(key));
                    }
                    if (bundleObj.opt(key) instanceof String) {
                        extraBundle.putString(key, bundleObj.optString(key));
                    } else if (bundleObj.opt(key) instanceof Boolean) {
                        extraBundle.putBoolean(key, bundleObj.optBoolean(key));
                    } else if (bundleObj.opt(key) instanceof Double) {
                        extraBundle.putDouble(key, bundleObj.optDouble(key));
                    }
                }
            }
            new UIHelper.PluginBuilder(pluginId, pluginUrl)
                    .setProcess(process)
                    .setHeader(showHeader)
                    .withExtBundle(extraBundle)
                    .startActivity(context);
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Null arguments skip all command handling, but the result code and reason below are still
        // recorded.
        if (arguments != null) {
            // Runs whenever the command is register with exactly one argument, the registration
            // id.
            if ("register".equals(command) && arguments.size() == 1) {
                mRegId = arguments.get(0);

                // The alias is set only for a logged-in user with a non-empty id; onReceiveMessage
                // later unsets aliases that no longer match the current user.
                if(LoginManager.getInstance().hasLogin()){
                    String uid = LoginManager.getInstance().getUserId();
                    LogUtil.d(TAG, "regist push alias:" + uid);
                    if (!TextUtils.isEmpty(uid)) {
                        setAlias(uid);
                    }
                }

                //订阅公共频道
                MiPushClient.subscribe(BbsApp.getContext(), TOPIC,null);
                //订阅设备型号频道
                if (!TextUtils.isEmpty(Device.DEVICE)) {
                    // The device and model names double as topic names, so pushes can target a
                    // device type; each subscription is skipped when its name is empty.
                    MiPushClient.subscribe(BbsApp.getContext(), Device.DEVICE, null);
                }
                //订阅机型频道
                if (!TextUtils.isEmpty(Device.MODEL)) {
                    MiPushClient.subscribe(BbsApp.getContext(), Device.MODEL, null);
                }

            } else if (("set-alias".equals(command) || "unset-alias".equals(command))
                    && arguments.size() == 1) {
                // Set and unset results both store their argument, so mAlias holds the last alias
                // reported either way.
                mAlias = arguments.get(0);

            } else if (("subscribe-topic".equals(command) || "unsubscibe-topic".equals(command))
                    && arguments.size() == 1) {
                mTopic = arguments.get(0);

            } else if ("accept-time".equals(command) && arguments.size() == 2) {
                // accept-time results carry two arguments, the start and end of the window, kept
                // as strings.
                mStartTime = arguments.get(0);
                mEndTime = arguments.get(1);

            }
        }
        // Recorded for every command, including those with null arguments or unrecognised names.
        mResultCode = message.getResultCode();
        mReason = message.getReason();
    }

}
