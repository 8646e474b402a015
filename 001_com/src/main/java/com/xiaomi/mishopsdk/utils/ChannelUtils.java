package com.xiaomi.mishopsdk.utils;

import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONObject;

@Deprecated
public class ChannelUtils {
  public static String getNextCid(Bundle bundle, String currentCid) {
    String nextCid = currentCid;
    if ((bundle != null) && (bundle != null) && (bundle.containsKey("pluginPrevious"))) {
      String pluginPrevious = bundle.getString("pluginPrevious");
      nextCid = pluginPrevious + "\u0001" + currentCid;
    }
    return nextCid;
  }

  public static String getNextCid(String pluginPrevious, String currentCid) {
    String nextCid = currentCid;
    if (!TextUtils.isEmpty(pluginPrevious)) {
      nextCid = pluginPrevious + "\u0001" + currentCid;
    }
    return nextCid;
  }

  public static String getAddCartPath(String path, JSONObject result) {
    try {
      if (result != null) {
        String logCode = result.optString("log_code");
        if (logCode != null) {
          path = path + "\u0002" + result.getString("log_code");
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return path;
  }
}
