/*
 * Receives MiPush SDK callbacks and forwards their payloads to the app's push handler. The three
 * message callbacks go through handleMessage, which records the message's topic or alias. If the
 * alias belongs to another user, it unsets that alias and stops. Otherwise dispatchMessage wraps
 * the message with the application context in a MessageParam and posts it to the Handler from
 * BbsApp.getPushMsgHandler(). A register result first applies the stored push preferences (pause
 * or resume, quiet hours) and is then forwarded the same way. onCommandResult caches the arguments
 * of successful commands in instance fields.
 */
package com.xiaomi.bbs.push;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.util.Utils;
import com.xiaomi.bbs.xmsf.account.LoginManager;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class CommunityMessageReceiver extends PushMessageReceiver {

    private static final String tag = CommunityMessageReceiver.class.getSimpleName();

    /**
     * Last known values from successful command results and incoming messages; they are written by
     * onCommandResult, onReceiveRegisterResult and handleMessage and live only as long as this
     * receiver object.
     */
    private String regId;
    private String topic;
    private String alias;
    private String account;
    private String acceptStart;
    private String acceptEnd;

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        Log.v(tag, "onReceivePassThroughMessage is called. " + miPushMessage.toString());
        // Pass-through and arrived messages pass false for isClicked; only
        // onNotificationMessageClicked passes true.
        handleMessage(miPushMessage, false);
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        Log.v(tag, "onNotificationMessageClicked is called. " + miPushMessage.toString());
        handleMessage(miPushMessage, true);
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        Log.v(tag, "onNotificationMessageArrived is called. " + miPushMessage.toString());
        handleMessage(miPushMessage, false);
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        Log.v(tag, "onReceiveRegisterResult is called. " + miPushCommandMessage.toString());
        String command = miPushCommandMessage.getCommand();
        List<String> arguments = miPushCommandMessage.getCommandArguments();
        // First command argument, or null when the argument list is null or empty; for a register
        // command it is stored as regId.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        if ("register".equals(command)) {
            // A result code of 0 is treated as success; any other code only logs a failure, but
            // the message is still forwarded below.
            if (miPushCommandMessage.getResultCode() == 0L) {
                regId = cmdArg1;
                LogUtil.d(tag, "register push success.");
                // Both preference reads pass true as the default, so push stays on and quiet hours
                // are applied unless the stored preference is false.
                if (Utils.Preference.getProcessBooleanPref(BbsApp.getContext(), "push_turn_on", true)) {
                    MiPushClient.resumePush(context, null);
                    if (Utils.Preference.getProcessBooleanPref(BbsApp.getContext(), "distrub_turn_on", true)) {

                        // 1024 is passed as the default and then checked below as a "not set"
                        // marker, since no real hour can equal it.
                        int startHour = Utils.Preference.getProcessIntPref(BbsApp.getContext(), "no_distrub_start", 1024);
                        int endHour = Utils.Preference.getProcessIntPref(BbsApp.getContext(), "no_distrub_end", 1024);

                        LogUtil.d(tag, String.format("startHour:%s, endHour:%s", startHour, endHour));
                        // For example, startHour 23 and endHour 7 call setAcceptTime(context, 7,
                        // 0, 23, 0, null), so pushes are accepted from 07:00 to 23:00; if either
                        // hour is missing the window is left unchanged.
                        if (startHour != 1024 && endHour != 1024) {
                            // accept pushes from the end of the no-disturb period until its start
                            MiPushClient.setAcceptTime(context, endHour, 0, startHour, 0, null);
                        }
                    }
                } else {
                    MiPushClient.pausePush(context, null);
                }

            } else {
                LogUtil.d(tag, "register push failed.");
            }
        } else {
            LogUtil.d(tag, "register result:" + miPushCommandMessage.getReason());
        }

        // The command message is posted whatever the command or result code, so the handler also
        // sees failed registrations.
        Message msg = Message.obtain();
        MessageParam<MiPushCommandMessage> param = new MessageParam<>();
        param.setContext(BbsApp.getContext());
        param.setMessage(miPushCommandMessage);

        msg.obj = param;
        BbsApp.getPushMsgHandler().sendMessage(msg);
    }


    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        super.onCommandResult(context, message);
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Only accept-time uses a second argument, which is the end of the window; it is null when
        // fewer than two arguments arrive.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                regId = cmdArg1;
            }
        } else if ("set-alias".equals(command) || "unset-alias"
                .equals(command)) {
            if (message.getResultCode() == 0L) {
                alias = cmdArg1;
            }
        } else if ("subscribe-topic".equals(command) || "unsubscibe-topic"
                .equals(command)) {
            if (message.getResultCode() == 0L) {
                topic = cmdArg1;
            }
        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0L) {
                acceptStart = cmdArg1;
                acceptEnd = cmdArg2;
            }
        } else if ("set-account".equals(command) || "unset-account"
                .equals(command)) {
            if (message.getResultCode() == 0L) {
                account = cmdArg1;
            }
        } else {
            LogUtil.d(tag, "command result:" + message.getReason());
        }

        // Logged for every command, including those already handled by a branch above.
        long resultCode = message.getResultCode();
        String info = message.getReason();
        LogUtil.d(tag, "result code:" + resultCode + ", command result:" + info);
    }

    private void handleMessage(MiPushMessage miPushMessage, boolean isClicked) {
        // A non-empty topic takes precedence, so alias is recorded only when the message has no
        // topic.
        if (!TextUtils.isEmpty(miPushMessage.getTopic())) {
            topic = miPushMessage.getTopic();
        } else if (!TextUtils.isEmpty(miPushMessage.getAlias())) {
            alias = miPushMessage.getAlias();
        }

        if (!TextUtils.isEmpty(miPushMessage.getTopic())) {
            topic = miPushMessage.getTopic();
        } else if (!TextUtils.isEmpty(miPushMessage.getAlias())) {
            alias = miPushMessage.getAlias();
        }

        String thisAlias = miPushMessage.getAlias();
        String currUid = LoginManager.getInstance().getUserId();

        // drop the alias when it belongs to another user than the one logged in
        if (!TextUtils.isEmpty(thisAlias) && !TextUtils.isEmpty(currUid)
                && !thisAlias.endsWith(currUid)) {
            MiPushClient.unsetAlias(BbsApp.getContext(), thisAlias, null);
            return;
        }
        Message msg = Message.obtain();
        // Both branches make the same dispatchMessage call, so clicked and unclicked messages
        // reach the handler in the same form.
        if (isClicked && miPushMessage.isNotified()) {
            dispatchMessage(msg, miPushMessage);

        } else {
            dispatchMessage(msg, miPushMessage);

        }
    }

    /**
     * Fills a Message taken from Message.obtain() with a MessageParam holding the application
     * context and the push message, then posts it to the shared push Handler.
     */
    private void dispatchMessage(Message msg, final MiPushMessage message) {
        MessageParam<MiPushMessage> param = new MessageParam<>();
        param.setContext(BbsApp.getContext());
        param.setMessage(message);
        msg.obj = param;

        BbsApp.getPushMsgHandler().sendMessage(msg);
    }
}
