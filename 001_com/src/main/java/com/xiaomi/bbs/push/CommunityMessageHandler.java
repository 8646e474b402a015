/*
 * Handles push-SDK messages posted to this Handler, where each Message carries a MessageParam
 * holding a context and either a push message or a command message. Command messages are only
 * logged. The JSON content of a push message is parsed, and its "type_id" picks an action: a
 * MainActivity screen chosen by action_type, a web page, a board thread list, an external app by
 * URI or intent URI, a plugin launch or a silent plugin check, or a preference or cookie update.
 * Every branch that starts an activity does so only when isNotified() is true, while branches 12
 * and 14 act either way. The plugin branches turn a nested JSON object into a Bundle before
 * handing it to UIHelper.PluginBuilder or PluginV2SilentUtil.
 */
package com.xiaomi.bbs.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.activity.BbsNewsListActivity;
import com.xiaomi.bbs.activity.BbsWebActivity;
import com.xiaomi.bbs.activity.MainActivity;
import com.xiaomi.bbs.activity.UIHelper;
import com.xiaomi.bbs.plugin.PluginV2SilentUtil;
import com.xiaomi.bbs.util.Device;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.util.TrackUtil;
import com.xiaomi.bbs.util.Utils;
import com.xiaomi.bbs.xmsf.account.LoginManager;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunityMessageHandler extends Handler {
    private static final String logTag = CommunityMessageHandler.class.getSimpleName();

    @Override
    public void handleMessage(Message msg) {
        // msg.obj must be a MessageParam, or the cast throws. Any message that is not a push
        // message is cast as a command message.
        MessageParam params = (MessageParam) msg.obj;
        Object message = params.getMessage();
        if (message instanceof MiPushMessage) {
            handlePushMessage(params.getContext(), (MiPushMessage) message);
        } else {
            handleCommandMessage(params.getContext(), (MiPushCommandMessage) message);
        }
    }

    private void handleCommandMessage(Context context, MiPushCommandMessage message) {
        LogUtil.d(logTag, "MiPushCommandMessage:" + message);
    }

    private void handlePushMessage(Context context, MiPushMessage message) {
        LogUtil.d(logTag, "push content:" + message.getContent());
        // When parsing fails, jobj stays null and the message is ignored. A missing "type_id"
        // gives "" from optString, which matches no branch.
        JSONObject jobj = null;
        try {
            jobj = new JSONObject(message.getContent());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (null != jobj) {
            String typeId = jobj.optString("type_id");
            if ("0".equals(typeId)) { // 帖子正文
                String tid = jobj.optString("tid");
                String board_name = jobj.optString("board_name");
                String author_id = jobj.optString("author_id");

                // The tracking call runs even when the message was not notified, though the
                // activity below starts only when it was.
                LoginManager lm = LoginManager.getInstance();
                if (null != lm) {
                    TrackUtil.track2("p", lm.getUserId(), tid);
                }

                Intent intent = new Intent(context, MainActivity.class);
                intent.setAction("com.xiaomi.bbs.action_show_m_site");
                intent.putExtra("tid", tid);
                intent.putExtra("board_name", board_name);
                intent.putExtra("author_id", author_id);
                // Each MainActivity branch sends the same action string and differs by
                // action_type: 2 here, then 8, 9 and 10 below.
                intent.putExtra("action_type", 2);
                if (message.isNotified()) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            } else if ("1".equals(typeId)) { // 启动webview
                String url = jobj.optString("url");
                // The intent is built with the application context but started with the handler's
                // context, and NEW_TASK allows that context to be a non-Activity one.
                Intent intent = new Intent(BbsApp.getContext(), BbsWebActivity.class);
                intent.putExtra("com.xiaomi.bbs.extra_bbs_url", url);
                if (message.isNotified()) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            } else if ("2".equals(typeId)) { // 不处理
            } else if ("3".equals(typeId)) { // 不处理
            } else if ("4".equals(typeId)) { // 启动插件
                if (message.isNotified()) {
                    // "data" holds a JSON string. When it is absent, optString gives "", and new
                    // JSONObject("") throws a JSONException, so nothing launches.
                    String data = jobj.optString("data");

                    JSONObject mDataObject = null;
                    try {
                        mDataObject = new JSONObject(data);
                        if (mDataObject != null) {
                            String pluginId = mDataObject.optString("extra_plugin_id");
                            String pluginUri = mDataObject.optString("extra_plugin_uri");
                            // The plugin header flag defaults to true when the key is absent.
                            boolean haveStatus = mDataObject.optBoolean("extra_plugin_header", true);
                            JSONObject stringObject = mDataObject.optJSONObject("extra_string_array");
                            startPluginActivity(context, false, pluginId, pluginUri, haveStatus, stringObject);
                        } else {
                            ToastUtil.show("不合法的push!");
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if ("5".equals(typeId)) { // 启动独立进程插件
                if (message.isNotified()) {
                    String data = jobj.optString("data");

                    JSONObject mDataObject = null;
                    try {
                        mDataObject = new JSONObject(data);
                        if (mDataObject != null) {
                            String pluginId = mDataObject.optString("extra_plugin_id");
                            String pluginUri = mDataObject.optString("extra_plugin_uri");
                            boolean haveStatus = mDataObject.optBoolean("extra_plugin_header", true);
                            JSONObject stringObject = mDataObject.optJSONObject("extra_string_array");
                            // Same parsing as type 4, but isProcess is true.
                            startPluginActivity(context, true, pluginId, pluginUri, haveStatus, stringObject);
                        } else {
                            ToastUtil.show("不合法的push!");
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if ("6".equals(typeId)) { //板块下新帖推送
                if (message.isNotified()) {
                    String fid = jobj.optString("fid");
                    String boardName = jobj.optString("fname");
                    String image = jobj.optString("navimg");
                    // An empty fid skips the launch. The three "0" arguments are always passed as
                    // fixed values.
                    if (!TextUtils.isEmpty(fid)) {
                        BbsNewsListActivity.Companion.openThreadListOfBoardFromPush(fid, context, boardName, "0", "0", "0", image);
                    }
                }
            } else if ("7".equals(typeId)) {
                // 打开外部应用
                if (message.isNotified()) {
                    String uri = jobj.optString("uri");
                    String packagename = jobj.optString("packagename");
                    if (!TextUtils.isEmpty(uri)) {
                        try {
                            // The URI is opened with ACTION_VIEW, limited to one package when
                            // "packagename" is given. If no activity can handle it, the exception
                            // is caught and dropped.
                            Uri zxingUri = Uri.parse(uri);
                            Intent intent = new Intent(Intent.ACTION_VIEW, zxingUri);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            if (!TextUtils.isEmpty(packagename)) {
                                intent.setPackage(packagename);
                            }
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if ("8".equals(typeId)) {
                // 打开外部应用
                if (message.isNotified()) {
                    String intentUri = jobj.optString("intent");
                    if (!TextUtils.isEmpty(intentUri)) {
                        try {
                            // The intent URI is parsed with flags 0. Its selector is then cleared
                            // and the four URI-grant flags are stripped, so the launched intent
                            // grants no URI access from this app, while all other flags are kept
                            // and NEW_TASK is added.
                            Intent pushIntent = Intent.parseUri(intentUri, 0);
                            pushIntent.setSelector(null);
                            pushIntent.setFlags(pushIntent.getFlags()
                                    & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                            pushIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            ComponentName target = pushIntent.resolveActivity(context.getPackageManager());
                            // The intent launches only when it resolves to an activity in another
                            // package. When nothing resolves, or it resolves into this app, it is
                            // silently dropped.
                            if (target != null && !context.getPackageName().equals(target.getPackageName())) {
                                context.startActivity(pushIntent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if ("9".equals(typeId)) { // navigate贴详情页
                String aid = jobj.optString("aid");
                String cover = jobj.optString("cover");

                Intent intent = new Intent(context, MainActivity.class);
                intent.setAction("com.xiaomi.bbs.action_show_m_site");
                intent.putExtra("aid", aid);
                intent.putExtra("cover", cover);
                intent.putExtra("action_type", 8);
                if (message.isNotified()) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            } else if ("10".equals(typeId)) { // 图集 推送
                // The width and height are passed as strings, exactly as received.
                String url = jobj.optString("url");
                String w = jobj.optString("w");
                String h = jobj.optString("h");
                String pid = jobj.optString("pid");

                Intent intent = new Intent(context, MainActivity.class);
                intent.setAction("com.xiaomi.bbs.action_show_m_site");
                intent.putExtra("url", url);
                intent.putExtra("w", w);
                intent.putExtra("h", h);
                intent.putExtra("pid", pid);
                intent.putExtra("action_type", 9);
                if (message.isNotified()) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            } else if ("11".equals(typeId)) { // 个人主页
                String author_id = jobj.optString("author_id");

                Intent intent = new Intent(context, MainActivity.class);
                intent.setAction("com.xiaomi.bbs.action_show_m_site");
                intent.putExtra("author_id", author_id);
                intent.putExtra("action_type", 10);
                if (message.isNotified()) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            } else if ("12".equals(typeId)) { // 推送设置显示
                // Stored whether or not the message was notified. A missing key saves false.
                boolean show = jobj.optBoolean("push_setting_show");
                LogUtil.d(logTag, "slient push setting show: " + show);
                Utils.Preference.setBooleanPref(context, "pref_push_setting_show", show);
            } else if ("13".equals(typeId)) { // 插件静默检查升级
                if (message.isNotified()) {
                    String data = jobj.optString("data");

                    JSONObject mDataObject = null;
                    try {
                        mDataObject = new JSONObject(data);
                        if (mDataObject != null) {
                            String pluginId = mDataObject.optString("extra_plugin_id");
                            String pluginUri = mDataObject.optString("extra_plugin_uri");
                            JSONObject stringObject = mDataObject.optJSONObject("extra_string_array");

                            // Here extras stays null when the object is absent or empty, whereas
                            // startPluginActivity always passes a Bundle.
                            Bundle extras = null;
                            if (null != stringObject && stringObject.length() != 0) {
                                extras = new Bundle();
                                @SuppressWarnings("unchecked")
                                Iterator<String> it = stringObject.keys();
                                while (it.hasNext()) {
                                    String k = it.next();
                                    // Only Integer, String, Boolean and Double values are copied.
                                    // Integers outside int range (parsed as Long), arrays, nested
                                    // objects and nulls are dropped, so {"a":1,"b":"x","c":[1]}
                                    // yields int a and string b.
                                    if (stringObject.opt(k) instanceof Integer) {
                                        extras.putInt(k, stringObject.optInt(k));
                                    } if (stringObject.opt(k) instanceof String) {
                                        extras.putString(k, stringObject.optString(k));
                                    } if (stringObject.opt(k) instanceof Boolean) {
                                        extras.putBoolean(k, stringObject.optBoolean(k));
                                    } if (stringObject.opt(k) instanceof Double) {
                                        extras.putDouble(k, stringObject.optDouble(k));
                                    }
                                }
                            }
                            // The check URL appends "/pv/" and the app version, so "x/plugin" with
                            // version 5 gives "x/plugin/pv/5". An empty pluginUri still gives
                            // "/pv/5", which is non-empty, so slientCheck proceeds.
                            String na = String.format("%s/pv/%d", pluginUri, Device.BBS_VERSION);
                            PluginV2SilentUtil.slientCheck(na, extras, context);
                        } else {
                            ToastUtil.show("不合法的push!");
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if ("14".equals(typeId)) { // 清除webview缓存
                // The flag is only logged, and all cookies are removed whatever its value.
                boolean clear = jobj.optBoolean("clear_webview_cache");
                LogUtil.d(logTag, "slient clear webview cache: " + clear);
                Utils.WebViewCookieManager.removeAllCookie(context);
            }
        }
    }

    /**
     * Builds a Bundle that is never null but may be empty, using the same four-type filter as
     * branch 13. It then starts the plugin through PluginBuilder with the process flag, header
     * flag and extras set before startActivity.
     */
    private void startPluginActivity(Context context, boolean isProcess, String pluginId, String pluginUri, boolean haveStatus, JSONObject stringObject) {
        Bundle extras = new Bundle();
        if (null != stringObject && stringObject.length() != 0) {
            @SuppressWarnings("unchecked")
            Iterator<String> it = stringObject.keys();
            while (it.hasNext()) {
                String k = it.next();
                if (stringObject.opt(k) instanceof Integer) {
                    extras.putInt(k, stringObject.optInt(k));
                } if (stringObject.opt(k) instanceof String) {
                    extras.putString(k, stringObject.optString(k));
                } if (stringObject.opt(k) instanceof Boolean) {
                    extras.putBoolean(k, stringObject.optBoolean(k));
                } if (stringObject.opt(k) instanceof Double) {
                    extras.putDouble(k, stringObject.optDouble(k));
                }
            }
        }

        UIHelper.PluginBuilder builder = new UIHelper.PluginBuilder(pluginId, pluginUri);
        builder.setProcess(isProcess).setHeader(haveStatus).withExtBundle(extras).startActivity(context);
    }
}
