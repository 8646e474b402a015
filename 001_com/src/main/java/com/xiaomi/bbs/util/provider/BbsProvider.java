/*
 * Carries data between a plugin side and the main program through the ContentProvider interface. A
 * query returns the logged-in user's detail object, Gson-encoded into a one-row cursor. An update
 * naming that class decodes a new detail object and hands it to LoginManager. An insert takes
 * either a track event, forwarded to TrackUtil, or a stack-trace string under BUG_TRANSFER. The
 * static saveThrowable and track helpers build those insert values on the sending side.
 */
package com.xiaomi.bbs.util.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.xiaomi.bbs.model.BbsUserInfoDetail;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.util.TrackUtil;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过的provider提供一些服务，例如跨进程、跨应用
 */
public class BbsProvider extends ContentProvider {

  private static final String[] columns =
      new String[]{BaseColumns._ID};

  private static final GsonParceler gsonParceler =
      new GsonParceler(new Gson());
  public static final String BUG_TRANSFER = "BUG_TRANSFER";
  public static final String ENCODE = "ENCODE";
  private String tag = BbsProvider.class.getSimpleName();

  @Override
  public boolean onCreate() {
    return true;
  }

  @Override
  public void attachInfo(Context context, ProviderInfo info) {
    super.attachInfo(context, info);
    // Declaring the provider exported makes startup fail, so it can only be reached by components
    // sharing the app's user ID.
    if (info.exported) {
      throw new SecurityException("Provider must not be exported");
    }
  }

  @Nullable
  @Override
  public Cursor query(Uri uri, String[] projection, String selection,
                      String[] selectionArgs, String sortOrder) {
    // Uri, projection, selection and sort are ignored. The single _ID column holds the encoded
    // detail, and if encoding fails the row still holds an empty string.
    final MatrixCursor cursor = new MatrixCursor(columns, 1);
    BbsUserInfoDetail bbsUserInfoDetail =
        LoginManager.getInstance().getBbsUserInfoDetail();
    String encode = "";
    try {
      encode = gsonParceler.encode(bbsUserInfoDetail);
    } catch (IOException e) {
      e.printStackTrace();
    } catch (NullPointerException e) {
      e.printStackTrace();
    }
    cursor.addRow(new Object[]{encode});
    return cursor;
  }

  @Nullable
  @Override
  public String getType(Uri uri) {
    throw new UnsupportedOperationException("No external types");
  }

  /**
   * 更新用户信息，从插件到主程序的通信
   */
  @Override
  public int update(Uri uri, ContentValues values, String selection,
                    String[] selectionArgs) {
    if (values != null) {
      String name = values.getAsString("name");
      //用户信息
      if (TextUtils.equals(BbsUserInfoDetail.class.getSimpleName(), name)) {
        final String userInfoValue = values.getAsString("value");
        try {
          LoginManager.getInstance()
              .updateBbsUserInfoDetail(gsonParceler.decode(userInfoValue));
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return 0;
  }

  /**
   * 插入新数据
   */
  @Nullable
  @Override
  public Uri insert(Uri uri, ContentValues values) {

    // values must be non-null and must contain ENCODE, since the Boolean from getAsBoolean is
    // unboxed here before any branch.
    final String encode = values.getAsString(BUG_TRANSFER);
    final boolean encoded = values.getAsBoolean(ENCODE);
    String type = values.getAsString("type");
    // A track insert whose data parses returns at once. Malformed JSON falls through to the
    // BUG_TRANSFER checks, which throw when that key is absent, as it is in values built by track.
    if ("track".equals(type)) {
      String data = values.getAsString("data");
      try {
        JSONObject jsObj = new JSONObject(data);
        TrackUtil.track2(jsObj.optString("t"), jsObj.optString("e"), jsObj.optString("d"));
        return uri;
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    if (encode == null) {
      throw new UnsupportedOperationException("No external inserts");
    } else if (encoded) {
      Throwable obj = null;
      try {
        obj = gsonParceler.decode(encode);
      } catch (IOException e) {
        e.printStackTrace();
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      LogUtil.d(tag, encode + "");
    }
    return uri;
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    throw new UnsupportedOperationException("No external deletes");
  }

  /**
   * Ignores null arguments. The trace goes out with ENCODE false, so an insert handled by this
   * class only logs it.
   */
  public static void saveThrowable(Context context, Throwable throwable) {
    if (throwable == null || context == null) {
      return;
    }
    try {
      final String content = stackTraceToString(throwable);
      ContentValues values = new ContentValues();
      values.put(ENCODE, false);
      values.put(BUG_TRANSFER, content);
      context.getContentResolver().insert(Uri.parse("content://pluginProvider"), values);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private static String stackTraceToString(Throwable tr) throws Exception {
    StringWriter sw = new StringWriter();
    tr.printStackTrace(new PrintWriter(sw));
    String s = sw.toString();
    LogUtil.d("P", s);
    return s;
  }

  /**
   * 通知主程序，Fragment的统计信息
   */
  public static void track(Context context, String openCode, String action, String type) {
    ContentValues values = new ContentValues();
    values.put("type", "track");
    values.put(ENCODE, false);
    JSONObject object = new JSONObject();
    try {
      object.put("t", openCode);
      object.put("e", action);
      object.put("d", type);
      values.put("data", object.toString());
      context.getContentResolver().insert(Uri.parse("content://pluginProvider"), values);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
