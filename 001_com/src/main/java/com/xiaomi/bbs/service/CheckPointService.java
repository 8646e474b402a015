/*
 * Collects ids passed in intents, stores them with a timestamp in a local SQLite table, and
 * uploads them in batches as one JSON object. Each intent first stores its ids; shouldUpload then
 * decides, from a stored last-upload time and the row count, whether to call uploadTids. The
 * upload holds the worker thread until the server answers. A success code empties the table and
 * resets the last-upload time, while a failure keeps the rows for a later attempt. The preference
 * key checkpoint also names the worker thread.
 */
package com.xiaomi.bbs.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQuery;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.db.MLSQLiteCursor;
import com.xiaomi.bbs.model.api.BaseResult;
import com.xiaomi.bbs.model.api.RevealApi;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.util.Utils;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import rx.Observer;

public class CheckPointService extends IntentService {
    private String TAG = getClass().getSimpleName();

    /**
     * 300000 ms, compared with the current time minus the stored last-upload time.
     */
    private final long INTERVAL_MS = 1000 * 60 * 5; //5分钟上传一次
    /**
     * The check is strictly greater, so 21 stored rows trigger an upload and 20 do not.
     */
    private final int MAX_PENDING_COUNT = 20; // 主动上传条数 > MAX_PENDING_COUNT触发上传
    /**
     * Intent extra holding the ids as a string ArrayList.
     */
    public static final String TIDS_KEY = "tids_key";

    private EssayDbHelper dbHelper;
    private static final String CHECKPOINT_PREF_KEY = "checkpoint";

    /**
     * Owns one table, essay, with one row per tid; the UNIQUE tid column lets a repeated id take
     * the place of its earlier row.
     */
    private class EssayDbHelper extends SQLiteOpenHelper {

        private static final String DB_NAME = "checkpoint.db";
        private static final int DB_VERSION = 1;
        private static final String TABLE_NAME = "essay";

        private String CREATE_TABLE_SQL = "create table " + TABLE_NAME
                + " ( _id integer primary key , tid integer NOT NULL UNIQUE , timestamp date )";

        private String DELETE_SQL = "delete from " + TABLE_NAME;

        private String SELECT_SQL = "select tid,timestamp from " + TABLE_NAME;

        public EssayDbHelper(Context context) {
            // Every cursor this database returns is an MLSQLiteCursor built by this factory.
            super(context, DB_NAME, new SQLiteDatabase.CursorFactory() {
                @Override
                public Cursor newCursor(SQLiteDatabase sqLiteDatabase,
                                        SQLiteCursorDriver sqLiteCursorDriver, String s,
                                        SQLiteQuery sqLiteQuery) {
                    return new MLSQLiteCursor(sqLiteDatabase, sqLiteCursorDriver, s, sqLiteQuery);
                }
            }, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            upgradeTable(db, oldVersion, newVersion);
        }

        private void createTable(SQLiteDatabase db) {
            db.execSQL(CREATE_TABLE_SQL);
        }

        private void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version increase drops the table, pending rows included, before creating it
            // again.
            if (oldVersion < newVersion) {
                dropTable(db);
                createTable(db);
            }
        }

        private void dropTable(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        }

        public void insertTids(List<String> tids) {

            SQLiteDatabase db = getWritableDatabase();
            // One transaction covers the whole list, so the ids are committed together.
            db.beginTransaction();
            // Every id in the batch gets the same millisecond timestamp.
            String timestamp = String.valueOf(System.currentTimeMillis());

            // Empty or null ids are skipped. REPLACE on the unique tid removes any existing row
            // and inserts a new one, so a repeated tid keeps only its newest timestamp and the row
            // count does not grow.
            for (String tid : tids) {
                if (!TextUtils.isEmpty(tid))
                    db.execSQL(String.format("REPLACE INTO %s (tid,timestamp) VALUES(?,?)", "essay"),
                            new Object[]{tid, timestamp});
            }

            db.setTransactionSuccessful();
            db.endTransaction();
        }


        /**
         * 生成json串 {"tid":timestamp,...}，无数据时返回null
         */
        public String getTidsJson() {
            Cursor cursor = getReadableDatabase().rawQuery(SELECT_SQL, null);
            StringBuilder builder = new StringBuilder();
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Each row appends "tid":timestamp plus a comma; for rows (12, 1500) and (34,
                    // 1600) the builder holds "12":1500,"34":1600,
                    builder.append(String.format("\"%s\":%s,", cursor.getString(0), cursor.getString(1)));
                }
                cursor.close();
                LogUtil.d(getClass().getSimpleName(), builder.toString());
            }

            // Drops the last comma and wraps the rest in braces, giving {"12":1500,"34":1600}; no
            // rows or a null cursor gives null.
            return builder.length() > 0 ? String.format("{%s}", builder.subSequence(0, builder.length() - 1)) : null;
        }

        /**
         * Counts rows by running the full select and reading the size of the cursor.
         */
        public int countTids() {
            Cursor cursor = getReadableDatabase().rawQuery(SELECT_SQL, null);
            int ct = 0;
            if (cursor != null) {
                ct = cursor.getCount();
                cursor.close();
            }
            return ct;
        }

        public void clearTids() {
            getWritableDatabase().execSQL(DELETE_SQL);
        }
    }

    /**
     * The helper is built on the application context and lives until onDestroy closes it.
     */
    public CheckPointService() {
        super(CHECKPOINT_PREF_KEY);
        dbHelper = new EssayDbHelper(BbsApp.getContext());
        LoginManager.initLoginManager();
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // Runs on the worker thread one intent at a time, so saving, checking and uploading never
        // overlap.
        if (intent != null) {
            List<String> tids = intent.getStringArrayListExtra(TIDS_KEY);
            saveTids(tids);

            if (shouldUpload())
                uploadTids();
        }
    }

    private void saveTids(List<String> tids) {
        if (tids != null) {
            dbHelper.insertTids(tids);
        }
    }

    private boolean shouldUpload() {
        boolean should = false;
        // -1 means no time has been stored yet.
        long lastTime = Utils.Preference.getLongPref(getApplication(), CHECKPOINT_PREF_KEY, -1);
        long now = System.currentTimeMillis();
        // The very first call only records the current time and returns false, which starts the
        // five-minute window without an upload.
        if (lastTime == -1) {
            Utils.Preference.setLongPref(getApplication(), CHECKPOINT_PREF_KEY, System.currentTimeMillis());
        } else if (now - lastTime > INTERVAL_MS || dbHelper.countTids() > MAX_PENDING_COUNT) {
            should = true;
        }
        return should;
    }

    private void uploadTids() {
        String json = dbHelper.getTidsJson();

        if (json != null) {
            // toBlocking makes the worker thread wait for the request, so the handling of the
            // intent does not finish before the response is processed.
            RevealApi.reveal(json).toBlocking().subscribe(new Observer() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable throwable) {
                    throwable.printStackTrace();
                }

                @Override
                public void onNext(Object o) {
                    handleResponse((ResponseBody) o);
                }

                public void handleResponse(ResponseBody body) {
                    String s;
                    try {
                        s = body.string();
                        JSONObject object = new JSONObject(s);
                        int code = object.optInt("code");
                        // Only a success code clears the table and restarts the interval; any
                        // other code leaves the rows and the stored time as they were.
                        if (code == BaseResult.SUCCESS_CODE) {
                            dbHelper.clearTids();
                            Utils.Preference.setLongPref(getApplication(), CHECKPOINT_PREF_KEY, System.currentTimeMillis());
                        }
                        body.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the database handle when the service ends.
        if (dbHelper != null)
            dbHelper.close();
    }
}
