package com.xiaomi.bbs.qanda.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Bug note broadcast util <br/>
 * Broadcasts the given secret code, or a dump-log request on Android O and later.
 */

public class FeedbackBroadcastUtil {
    public static final String ACTION_DUMPLOG = "com.miui.bugreport.service.action.DUMPLOG";

    @TargetApi(Build.VERSION_CODES.O)
    public static void handleSecretCode(Context ctx, String code) {
        Intent intent = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            intent = new Intent("android.provider.Telephony.SECRET_CODE",
                    Uri.parse("android_secret_code://" + code));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent = new Intent(ACTION_DUMPLOG);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.sendBroadcast(intent);
    }
}
