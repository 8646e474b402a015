// Stand-in for the vendor's push SDK client (com.xiaomi.mipush.sdk.MiPushClient), which is not
// served. It keeps, in memory, what the app asked of the push service: registration, aliases,
// user accounts, topics, accept time and pause; no message is ever sent or received through it.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

public class MiPushClient {
    static String appId;
    static final Set<String> aliases = new LinkedHashSet<String>();
    static final Set<String> accounts = new LinkedHashSet<String>();
    static final Set<String> topics = new LinkedHashSet<String>();
    static int[] acceptTime;
    static boolean paused;

    /**
     * Only the id is kept. The push SDK answers a registration through the app's receiver, but
     * here that callback comes only when a test sends the broadcast.
     */
    public static synchronized void registerPush(Context context, String id, String key) {
        appId = id;
    }

    public static synchronized void setAlias(Context context, String alias, String category) {
        aliases.add(alias);
    }

    public static synchronized void unsetAlias(Context context, String alias, String category) {
        aliases.remove(alias);
    }

    public static synchronized void setUserAccount(Context context, String account, String category) {
        accounts.add(account);
    }

    public static synchronized void unsetUserAccount(Context context, String account, String category) {
        accounts.remove(account);
    }

    public static synchronized void subscribe(Context context, String topic, String category) {
        topics.add(topic);
    }

    public static synchronized void setAcceptTime(Context context, int startHour, int startMin,
            int endHour, int endMin, String category) {
        acceptTime = new int[] {startHour, startMin, endHour, endMin};
    }

    public static synchronized void pausePush(Context context, String category) {
        paused = true;
    }

    public static synchronized void resumePush(Context context, String category) {
        paused = false;
    }

}
