/*
 * Caches user-info JSON in SQLite, keyed by a numeric mi_id column, and returns it as BbsUserInfo
 * objects. insert first calls getUserInfoByUUId to choose between updating the existing rows for
 * that id and adding a new row. Each of these steps opens a writable database under the shared
 * BbsDbHelper.LOCK and closes it before returning. Table creation, upgrade and drop act on a
 * database supplied by the caller. The single instance is obtained through getInstance.
 */
package com.xiaomi.bbs.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.db.BbsDbHelper;
import com.xiaomi.bbs.model.BbsUserInfo;
import com.xiaomi.bbs.util.StringUtils;
import com.xiaomi.bbs.util.DbUtil;
import com.xiaomi.bbs.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息Dao
 *
 */
public class BbsUserInfoDao {

    private static final String TAG = "BbsUserInfoDao";
    private static BbsUserInfoDao sInstance = null;
    private static final String TABLE_NAME = "bbs_user_info";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_UUID = "mi_id";
    private static final int COLUMN_UUID_INDEX = 1;
    private static final String COLUMN_DATA = "_data";
    /**
     * PROJECTION puts _id at 0, mi_id at 1 and _data at 2; these indexes must follow it.
     */
    private static final int COLUMN_DATA_INDEX = 2;

    private static final String ZERO_BASED_INT = "INTEGER DEFAULT 0";

    public static final Uri CONTENT_URI = Uri.parse("content://com.xiaomi.bbs.dao.BbsUserInfo/uri");
    /**
     * Name and type pairs: mi_id as an integer that defaults to 0 and _data as TEXT for the JSON.
     */
    private static final String[] COLUMNS = new String[] {
                COLUMN_UUID,
                ZERO_BASED_INT,
                COLUMN_DATA,
                "TEXT",
        };

    private static final String[] PROJECTION = new String[] {
            COLUMN_ID, COLUMN_UUID, COLUMN_DATA
    };

    private SQLiteOpenHelper dbHelper;

    public BbsUserInfoDao() {
        dbHelper = new BbsDbHelper(BbsApp.getContext()) ;
    }

    public static synchronized BbsUserInfoDao getInstance() {
        if (sInstance == null) {
            sInstance = new BbsUserInfoDao();
        }
        return sInstance;
    }

    public void createTable(SQLiteDatabase db) {
        DbUtil.createTable(db, TABLE_NAME, COLUMNS);
        return;
    }

    public void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version increase drops and recreates the table, so all cached user info is lost.
        if (oldVersion < newVersion) {
            dropTable(db);
            createTable(db);
        }
    }

    public void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
    }

    /**
     * 保存指定用户的信息，已有记录时更新
     *
     * @param miId
     * @param data
     */
    public void insert(String miId, JSONObject data) {
        // A null result covers a missing row, unreadable JSON or an SQL failure, and each of these
        // leads to the insert branch.
        BbsUserInfo bbsUserInfo = getUserInfoByUUId(miId);

        if (bbsUserInfo != null) {
            SQLiteDatabase db = null;
            synchronized (BbsDbHelper.LOCK){
                try {
                    db = dbHelper.getWritableDatabase();
                    String whereClause = COLUMN_UUID + "=?";
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(COLUMN_DATA, data.toString());
                    // Every row with this mi_id gets the new JSON; miId is bound as a text
                    // argument.
                    db.update(TABLE_NAME, contentValues, whereClause, new String[] { String.valueOf(miId) });
                } catch (SQLException e) {
                    LogUtil.e(TAG, "couldn't update bbsUserInfo " + e);
                } finally {
                    if (db != null && db.isOpen()) {
                        db.close();
                    }
                }
            }
        } else {
            SQLiteDatabase db = null;
            SQLiteStatement cmd = null;
            synchronized (BbsDbHelper.LOCK){
                try {
                    // A row is inserted only when StringUtils.notEmpty accepts miId; otherwise no
                    // database is opened, db stays null and the finally block does nothing.
                    if(StringUtils.notEmpty(miId)) {
                        // Parsed as a long, so ids beyond int range fit; "10000000000" is stored
                        // as 10000000000.
                        long bId = Long.valueOf(miId);
                        db = dbHelper.getWritableDatabase();
                        String cmdStr = "insert into " + TABLE_NAME + "(" + COLUMN_UUID + "," + COLUMN_DATA + ") values" + "(?,?)";
                        cmd = db.compileStatement(cmdStr);
                        cmd.bindLong(1, bId);
                        cmd.bindString(2, data.toString());
                        cmd.executeInsert();
                    }
                } catch (SQLException e) {
                    LogUtil.e(TAG, "couldn't insert into bbsUserInfo " + e);
                } finally {
                    if (db != null && db.isOpen()) {
                        db.close();
                    }
                }
            }
        }
    }

    /**
     * Returns the first stored row for miId in _id order as a BbsUserInfo, or null when no row
     * exists, its JSON does not parse, or the query throws; the cursor and the database are closed
     * on every path.
     */
    public BbsUserInfo getUserInfoByUUId(String miId) {
        synchronized (BbsDbHelper.LOCK) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                String whereClause = COLUMN_UUID + " = ?";
                String[] whereArgs = new String[] { String.valueOf(miId) };
                db = dbHelper.getWritableDatabase();
                cursor = db.query(TABLE_NAME, PROJECTION, whereClause, whereArgs, null, null, COLUMN_ID);
                if (cursor != null && cursor.moveToFirst()) {
                    JSONObject obj = null;
                    try {
                        obj = new JSONObject(cursor.getString(COLUMN_DATA_INDEX));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (obj != null) {
                        // The parsed JSON is wrapped in a BbsUserInfo; invalid JSON falls through
                        // to the null return at the end.
                        return new BbsUserInfo(obj);
                    }
                }
            } catch (SQLException e) {
                LogUtil.e(TAG, "couldn't get bbsUserInfo " + e);
                return null;
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                if (db != null && db.isOpen()) {
                    db.close();
                }
            }
        }

        return null;
    }
}
