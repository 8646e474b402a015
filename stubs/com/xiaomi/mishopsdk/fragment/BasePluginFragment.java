/*
 * Stand-in for the shop SDK's plug-in pages (vendor SDK, not served): the shop is not rebuilt, so
 * opening one of its pages opens nothing and says so in the log.
 */
package com.xiaomi.mishopsdk.fragment;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class BasePluginFragment {
    public static void startNewPlugin(Context context, JSONObject extra) {
        Log.i("ShopSdkStandIn", "shop page not available here: " + extra);
    }
}
