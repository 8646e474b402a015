// Stand-in for the vendor's push SDK receiver (com.xiaomi.mipush.sdk.PushMessageReceiver), which is
// not served. The push service hands messages to the app's receiver as a broadcast; here a test (or
// the start) sends that broadcast itself, with the message under EXTRA_MESSAGE or the command result
// under EXTRA_COMMAND, and EXTRA_KIND naming the callback, and this class calls it.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String EXTRA_KIND = "kind";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_COMMAND = "command";
    public static final String KIND_PASS_THROUGH = "pass_through";
    public static final String KIND_ARRIVED = "arrived";
    public static final String KIND_CLICKED = "clicked";
    public static final String KIND_REGISTER = "register";
    public static final String KIND_COMMAND = "command";

    @Override
    public final void onReceive(Context context, Intent intent) {
        String kind = intent.getStringExtra(EXTRA_KIND);
        MiPushMessage message = (MiPushMessage) intent.getSerializableExtra(EXTRA_MESSAGE);
        MiPushCommandMessage command = (MiPushCommandMessage) intent.getSerializableExtra(EXTRA_COMMAND);
        if (KIND_REGISTER.equals(kind)) {
            onReceiveRegisterResult(context, command);
            onCommandResult(context, command);
        } else if (KIND_COMMAND.equals(kind)) {
            onCommandResult(context, command);
        } else if (KIND_CLICKED.equals(kind)) {
            onNotificationMessageClicked(context, message);
            onReceiveMessage(context, message);
        } else if (KIND_ARRIVED.equals(kind)) {
            onNotificationMessageArrived(context, message);
        } else {
            onReceivePassThroughMessage(context, message);
            onReceiveMessage(context, message);
        }
    }

    public void onReceiveMessage(Context context, MiPushMessage message) {
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }
}
