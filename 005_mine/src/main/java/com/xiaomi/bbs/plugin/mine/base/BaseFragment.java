package com.xiaomi.bbs.plugin.mine.base;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.xiaomi.bbs.model.BbsUserInfoDetail;
import com.xiaomi.bbs.util.Device;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;

public abstract class BaseFragment extends Fragment {
	
    /**
     * Subclasses must implement this hook; nothing in this class calls it.
     */
    public abstract void onFragmentResume();
    
    private static String TAG = BaseFragment.class.getSimpleName();
    
    /**
     * Returns null for a null activity. On the plugin side it returns the decoded detail, or else
     * toasts, finishes the activity and returns null.
     */
    public static BbsUserInfoDetail getUserInfo(Activity context) {
        if (context == null) {
            return null;
        }
        if (isPluginProcess(context)) {
            // Only the first column of the first row is read; the projection and selection
            // arguments are empty placeholders.
            Cursor cursor = context.getContentResolver()
                    .query(Uri.parse("content://pluginProvider"), new String[1], "", new String[1], "");
            if (cursor != null && cursor.moveToFirst()) {
                // The cursor is closed right after reading, so the close further down only runs
                // when moveToFirst failed.
                String string = cursor.getString(0);
                cursor.close();
                try {
                    if (string == null){
                        // Report the missing user info to the host process as a bug transfer
                        try {
                            // The exception is thrown and caught at once, only to capture a stack
                            // trace for the report.
                            throw new NullPointerException(" getBbsUserInfoDetail get Null!");
                        } catch (NullPointerException e){
                            try {
                                String log = "";
                                log += getStackTrace(e);
                                // Device is initialised with the application context before
                                // getFullInfo is read.
                                Device.init(context.getApplicationContext());
                                String deviceInfo = Device.getFullInfo();
                                if (deviceInfo != null) {
                                    log += "\nDevice:\n\t" + deviceInfo;
                                }
                                LoginManager instance = LoginManager.getInstance();
                                if (instance != null && instance.getUserId() != null) {
                                    // The user id is appended Base64-encoded after an "m" marker;
                                    // Base64.DEFAULT ends the output with a newline.
                                    log += "m" + Base64.encodeToString(instance.getUserId().getBytes(), Base64.DEFAULT);
                                }

                                if (log.length() > 0) {
                                    ContentValues values = new ContentValues();
                                    // The insert carries ENCODE false and the log text under
                                    // BUG_TRANSFER; any error while building or inserting is only
                                    // printed.
                                    values.put("ENCODE", false);
                                    values.put("BUG_TRANSFER", "" + log);
                                    context.getContentResolver().insert(Uri.parse("content://pluginProvider"), values);
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    } else {
                        // An unknown class name becomes a RuntimeException in decode, which the
                        // catch below turns into the toast-and-finish path.
                        return (BbsUserInfoDetail) decode(string);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            // Reached whenever the plugin side gets no detail: no row, a null column, or a decode
            // failure.
            ToastUtil.show("没有获取到用户信息");
            context.finish();
            return null;
        }else {
            // The host side returns the field directly, which may be null.
            return LoginManager.getInstance().mBbsUserInfoDetail;
        }
    }

    /**
     * Matches on the simple class name alone, so an activity class named PluginProcess in any
     * package counts.
     */
    private static boolean isPluginProcess(Activity context) {
        return TextUtils.equals(context.getClass().getSimpleName(), "PluginProcess");
    }

    /**
     * On the plugin side a null detail is ignored; on the host side it is assigned even when null.
     */
    public static void updateBbsUserInfoDetail(Activity context, BbsUserInfoDetail mBbsUserInfoDetail) {
        if (context == null) {
            return;
        }
        if (isPluginProcess(context)) {
            if (context == null) {
                return;
            }
            if (mBbsUserInfoDetail == null) {
                return;
            }
            ContentValues contentValues = new ContentValues();
            // The row names the detail by its simple class name, with the encoded JSON as the
            // value.
            contentValues.put("name", mBbsUserInfoDetail.getClass().getSimpleName());
            try {
                // If encode throws, value is left out, but the update is still sent with only
                // name.
                contentValues.put("value", encode(mBbsUserInfoDetail));
            } catch (IOException e) {
                e.printStackTrace();
            }
            context.getContentResolver().update(Uri.parse("content://pluginProvider"), contentValues, null, null);
        }else {
            LoginManager.getInstance().mBbsUserInfoDetail = mBbsUserInfoDetail;
        }
    }

    /**
     * Single Gson instance shared by encode and decode.
     */
    private static final Gson gson = new Gson();

    /**
     * Wraps the object as a one-key JSON object keyed by its full class name, e.g.
     * {"com.xiaomi.bbs.model.BbsUserInfoDetail":{...}}; synchronized makes calls run one at a
     * time.
     */
    private static synchronized String encode(Object instance) throws IOException {
        StringWriter stringWriter = new StringWriter();
        JsonWriter writer = new JsonWriter(stringWriter);
        try {

            Class type = instance.getClass();
            writer.beginObject();
            LogUtil.d(TAG, "beginObject");
            writer.name(type.getName());
            LogUtil.d(TAG, String.format("writer.name(%s)", type.getName()));
            gson.toJson(instance, type, writer);
            LogUtil.d(TAG, "gson.toJson(instance, type, writer);");
            writer.endObject();
            LogUtil.d(TAG, "endObject");
            return stringWriter.toString();
        } catch (IOException e) {
            LogUtil.e(TAG, e.getMessage());
            throw e;
        }
        finally {
            // Runs on both the success and the error path; the returned string has already been
            // taken.
            writer.close();
            LogUtil.d(TAG, "writer.close()");
        }
    }

    /**
     * Reverses encode: the first key must be a loadable class name, and its value is parsed by
     * Gson into that type.
     */
    private static Object decode(String content) throws IOException {
        JsonReader reader = new JsonReader(new StringReader(content));
        try {
            reader.beginObject();
            Class type = Class.forName(reader.nextName());
            return gson.fromJson(reader, type);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        } finally {
            reader.close();
        }
    }
    
    
    /**
     * Renders the printStackTrace output into a string and also logs it at debug level under the
     * tag P.
     */
    private static String getStackTrace(Throwable throwable) throws Exception {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        throwable.printStackTrace(printWriter);
        String log = writer.toString();
        LogUtil.d("P", log);
        return log;
    }

}
