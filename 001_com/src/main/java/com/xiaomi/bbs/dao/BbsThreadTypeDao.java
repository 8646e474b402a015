/*
 * Caches thread-type JSON for each forum board in SQLite, keyed by a board_id column, and returns
 * it as ThreadTypeList objects. insert first calls getThreadTypeById to decide whether to update
 * the rows for that board or to add a new row. Each of these steps opens a writable database under
 * BbsDbHelper.LOCK and closes it before returning. Table creation, upgrade and drop work on a
 * database passed in by the caller. The shared instance comes from getInstance.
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
import com.xiaomi.bbs.model.ThreadTypeList;
import com.xiaomi.bbs.util.DbUtil;
import com.xiaomi.bbs.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 论坛帖子类型接口
 *
 */
public class BbsThreadTypeDao {

    private static final String TAG = "BbsThreadTypeDao";
    private static BbsThreadTypeDao sInstance = null;
    private static final String TABLE_NAME = "bbs_thread_type";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_BOARD_ID = "board_id";
    private static final int COLUMN_BOARD_ID_INDEX = 1;
    private static final String COLUMN_DATA = "_data";
    /**
     * PROJECTION puts _id at 0, board_id at 1 and _data at 2; these indexes must follow it.
     */
    private static final int COLUMN_DATA_INDEX = 2;

    /**
     * SQL type for board_id: an integer column that holds 0 when no value is given.
     */
    private static final String ZERO_BASED_INT = "INTEGER DEFAULT 0";

    public static final Uri CONTENT_URI = Uri.parse("content://com.xiaomi.bbs.dao.BbsThreadType/uri");
    /**
     * Name and type pairs: board_id as an integer and _data as TEXT holding the JSON.
     */
    private static final String[] COLUMNS = new String[] {
                COLUMN_BOARD_ID,
                ZERO_BASED_INT,
                COLUMN_DATA,
                "TEXT",
        };

    private static final String[] PROJECTION = new String[] {
            COLUMN_ID, COLUMN_BOARD_ID, COLUMN_DATA
    };

    private SQLiteOpenHelper dbHelper;

    public BbsThreadTypeDao() {
        dbHelper = new BbsDbHelper(BbsApp.getContext()) ;
    }

    public static synchronized BbsThreadTypeDao getInstance() {
        if (sInstance == null) {
            sInstance = new BbsThreadTypeDao();
        }
        return sInstance;
    }

    public void createTable(SQLiteDatabase db) {
        DbUtil.createTable(db, TABLE_NAME, COLUMNS);
        return;
    }

    public void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version increase empties the table by dropping and recreating it.
        if (oldVersion < newVersion) {
            dropTable(db);
            createTable(db);
        }
    }

    public void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
    }

    /**
     * 保存指定版块的帖子类型数据，已有记录时更新
     *
     * @param boardId
     * @param data
     */
    public void insert(String boardId, JSONObject data) {
        // getThreadTypeById returns null when no row exists, when the stored JSON does not parse,
        // or when the query throws, so each of these cases leads to the insert branch.
        ThreadTypeList threadTypeList = getThreadTypeById(boardId);

        // An existing row is updated, even when its data yields null tabs; a new row is
        // inserted only when no readable row is found.
        if (threadTypeList != null) {
            SQLiteDatabase db = null;
            synchronized (BbsDbHelper.LOCK){
                try {
                    db = dbHelper.getWritableDatabase();
                    // Updates every row whose board_id matches and leaves _id and board_id
                    // unchanged; boardId is bound as a text argument.
                    String whereClause = COLUMN_BOARD_ID + "=?";
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(COLUMN_DATA, data.toString());
                    db.update(TABLE_NAME, contentValues, whereClause, new String[] { String.valueOf(boardId) });
                } catch (SQLException e) {
                    LogUtil.e(TAG, "couldn't update bbsThreadType " + e);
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
                    // The id is parsed before the database is opened; for "12" the new row is
                    // stored with board_id 12.
                    int bId = Integer.valueOf(boardId);
                    db = dbHelper.getWritableDatabase();
                    String cmdStr = "insert into " + TABLE_NAME + "(" + COLUMN_BOARD_ID + "," + COLUMN_DATA + ") values" + "(?,?)";
                    cmd = db.compileStatement(cmdStr);
                    cmd.bindLong(1, bId);
                    cmd.bindString(2, data.toString());
                    // A single statement is run here, so this path uses no explicit transaction.
                    cmd.executeInsert();
                } catch (SQLException e) {
                    LogUtil.e(TAG, "couldn't insert into bbsThreadType " + e);
                } finally {
                    if (db != null && db.isOpen()) {
                        db.close();
                    }
                }
            }
        }
    }

    public ThreadTypeList getThreadTypeById(String boardId) {
        synchronized (BbsDbHelper.LOCK) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                String whereClause = COLUMN_BOARD_ID + " = ?";
                String[] whereArgs = new String[] { String.valueOf(boardId) };
                db = dbHelper.getWritableDatabase();
                cursor = db.query(TABLE_NAME, PROJECTION, whereClause, whereArgs, null, null, COLUMN_ID);
                // Only the first matching row in _id order is read.
                if (cursor != null && cursor.moveToFirst()) {
                    JSONObject obj = null;
                    try {
                        obj = new JSONObject(cursor.getString(COLUMN_DATA_INDEX));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (obj != null) {
                        // The parsed JSON is wrapped in a ThreadTypeList; invalid JSON falls
                        // through to the null return at the end.
                        return new ThreadTypeList(obj);
                    }
                }
            } catch (SQLException e) {
                LogUtil.e(TAG, "couldn't get getThreadTypeById " + e);
                // The return inside try still runs the finally block, so the cursor and the
                // database are closed.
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
