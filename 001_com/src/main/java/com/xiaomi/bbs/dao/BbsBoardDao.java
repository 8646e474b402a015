/*
 * Caches forum board data as JSON text in one SQLite table and rebuilds the board list from it.
 * The singleton owns its own BbsDbHelper. createTable, upgradeTable and dropTable work on a
 * database the caller hands in, while insert and getBbsBoardList open a writable database
 * themselves and close it before returning. Both data methods hold the shared BbsDbHelper.LOCK for
 * the whole open, use and close sequence, so they do not interleave with other code that locks the
 * same object. insert with deleteFirst true replaces the stored data, and getBbsBoardList turns it
 * back into BbsBoardInfo objects through BbsApiManager.analyzeBoardData.
 */
package com.xiaomi.bbs.dao;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.db.BbsDbHelper;
import com.xiaomi.bbs.model.BbsApiManager;
import com.xiaomi.bbs.model.BbsBoardInfo;
import com.xiaomi.bbs.util.DbUtil;
import com.xiaomi.bbs.util.LogUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 论坛版块接口
 *
 */
public class BbsBoardDao {

    private static final String TAG = "BbsBoardDao";
    private static BbsBoardDao sInstance = null;
    private static final String TABLE_NAME = "bbs_board";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_DATA = "_data";
    /**
     * Position of _data in PROJECTION, where index 0 is _id; cursors are read with this index, so
     * it must follow any reordering of PROJECTION.
     */
    private static final int COLUMN_DATA_INDEX = 1;

    public static final Uri CONTENT_URI = Uri.parse("content://com.xiaomi.bbs.dao.BbsBoardDao/uri");
    /**
     * Column name and SQL type alternate, here a single TEXT column that holds the JSON; the array
     * is handed to DbUtil.createTable.
     */
    private static final String[] COLUMNS = new String[] {
                COLUMN_DATA,
                "TEXT",
        };

    private static final String[] PROJECTION = new String[] {
            COLUMN_ID, COLUMN_DATA
    };

    private SQLiteOpenHelper dbHelper;

    public BbsBoardDao() {
        // The helper is built from BbsApp's context, so each DAO instance opens the database
        // through its own helper object.
        dbHelper = new BbsDbHelper(BbsApp.getContext()) ;
    }

    /**
     * Lazily creates the one shared instance; synchronized so concurrent first calls still yield a
     * single object.
     */
    public static synchronized BbsBoardDao getInstance() {
        if (sInstance == null) {
            sInstance = new BbsBoardDao();
        }
        return sInstance;
    }

    public void createTable(SQLiteDatabase db) {
        DbUtil.createTable(db, TABLE_NAME, COLUMNS);
        return;
    }

    public void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version increase drops and recreates the table, so cached boards are discarded; for
        // example, going from 3 to 4 leaves an empty table until insert runs again.
        if (oldVersion < newVersion) {
            dropTable(db);
            createTable(db);
        }
    }

    public void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
    }

    /**
     * 保存一条版块数据
     *
     * @param data
     * @param deleteFirst 为true时先清空已有数据
     */
     public void insert(JSONObject data, boolean deleteFirst) {
        SQLiteDatabase db = null;
        SQLiteStatement cmd = null;
        synchronized (BbsDbHelper.LOCK){
            try {
                db = dbHelper.getWritableDatabase();
                String cmdStr = "insert into " + TABLE_NAME + "(" + COLUMN_DATA + ") values" + "(?)";
                // The statement is compiled before the transaction starts, so an SQLException here
                // is caught before any delete happens.
                cmd = db.compileStatement(cmdStr);
                // The delete and the insert share one transaction; if executeInsert throws,
                // setTransactionSuccessful is skipped and endTransaction rolls the delete back, so
                // the old data survives a failed replacement.
                db.beginTransaction();
                if (deleteFirst) {
                    db.delete(TABLE_NAME, null, null);
                }
                cmd.bindString(1, data.toString());
                cmd.executeInsert();
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                LogUtil.e(TAG, "couldn't insert into BbsBoard " + e);
            } finally {
                if (db != null) {
                    // endTransaction runs only when a transaction is open, because the failure may
                    // come before beginTransaction.
                    if (db.inTransaction()) {
                        db.endTransaction();
                    }

                    if (db.isOpen()) {
                        // The database is closed after every call, and the next call opens it
                        // again.
                        db.close();
                    }
                }
            }
        }
    }

    //查询所有版块列表
    public ArrayList<BbsBoardInfo> getBbsBoardList() {
        ArrayList<BbsBoardInfo> boardList = new ArrayList<BbsBoardInfo>();
        synchronized (BbsDbHelper.LOCK) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = dbHelper.getWritableDatabase();
                // Rows come back in _id order.
                cursor = db.query(TABLE_NAME, PROJECTION, null, null, null, null, COLUMN_ID);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        JSONObject boardObj = null;
                        try {
                            boardObj = new JSONObject(cursor.getString(COLUMN_DATA_INDEX));
                        } catch (JSONException e) {
                            // A row whose text is not valid JSON is skipped, and the loop moves on
                            // to the next row.
                            e.printStackTrace();
                        }
                        if (boardObj != null) {
                            // Each parsed row replaces the list instead of adding to it, so the
                            // result comes from the last row with valid JSON; after insert(data,
                            // true) only one row is stored.
                            boardList = BbsApiManager.analyzeBoardData(boardObj);
                        }
                    } while (cursor.moveToNext());
                }
            } catch (SQLException e) {
                LogUtil.e(TAG, "couldn't get BbsBoard " + e);
                // An SQL failure returns null, while an empty table returns an empty list, so
                // callers must handle both; the finally block still closes the cursor and the
                // database.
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

        return boardList;
    }
}
