/*
 * Stores forum boards in one SQLite table and rebuilds them as BoardInfo objects. saveToDB writes
 * the forum list and then the category list in a single transaction, updating rows whose fid
 * already exists and inserting the rest. getForumList and getSubForums read whole rows sorted by
 * displayorder, and getName, getGroupIcon and getForumIcon each read one column for a single fid
 * through queryString. A board's subs list is stored as one comma-joined string and split again on
 * read. The create, upgrade and drop methods work on a database the caller passes in and do not
 * take the lock.
 */
package com.xiaomi.bbs.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.db.BbsDbHelper;
import com.xiaomi.bbs.model.BoardInfo;
import com.xiaomi.bbs.model.BoardInfoList;
import com.xiaomi.bbs.util.DbUtil;
import com.xiaomi.bbs.util.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Data access for the board table. Every public database method takes BbsDbHelper.LOCK before
 * touching the database, so reads and writes through this class are serialized with the other DAOs
 * that share that lock.
 */
public class BoardDao {

    /**
     * Prefix for every log line this class writes.
     */
    private static String TAG = BoardDao.class.getSimpleName();

    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static BoardDao sInstance;
    /**
     * Static, so each BoardDao constructor call replaces the helper that all instances use.
     */
    private static SQLiteOpenHelper dbHelper;

    /**
     * COLUMNS below lists each column name followed by its SQL type; "subs" holds the comma-joined
     * sub-forum ids written by getContentValues.
     */
    private static final String TABLE_NAME = "bbs_board1";
    //  表结构：列名与类型交替
    private static final String[] COLUMNS = new String[]{
            "fid", "TEXT",
            "fup", "TEXT",
            "name", "TEXT",
            "displayorder", "INTEGER",
            "icon", "TEXT",
            "navimg", "TEXT",
            "subs", "TEXT",
            "dotColor", "TEXT",
            "status", "INTEGER",
            "threads_total", "INTEGER",
            "is_follow", "INTEGER",
            "focus_user_total", "INTEGER"
    };

    /**
     * Builds a new BbsDbHelper from the application context and stores it in the shared static
     * field.
     */
    public BoardDao() {
        dbHelper = new BbsDbHelper(BbsApp.getContext());
    }

    /**
     * The instance is built on the first call, and that same object is returned afterwards.
     */
    public static BoardDao getInstance(){
        if(sInstance == null){
            sInstance = new BoardDao();
        }
        return sInstance;
    }

    /**
     * DbUtil receives the alternating name/type array and creates the table on the caller's
     * database.
     */
    public void createTable(SQLiteDatabase db) {
        DbUtil.createTable(db, TABLE_NAME, COLUMNS);
    }

    /**
     * Any rise in version drops and recreates the table, so every cached board is lost and must be
     * saved again. An equal or lower version leaves the table untouched.
     */
    public void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < newVersion) {
            dropTable(db);
            createTable(db);
        }
    }

    public void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
    }

    /**
     * Clears every row but keeps the table. A failure is logged and not rethrown.
     */
    public void delete() {
        synchronized (BbsDbHelper.LOCK) {
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                db.delete(TABLE_NAME, null, null);
            } catch (Exception e) {
                LogUtil.e(TAG, "couldn't delete into BbsBoard " + e);
            }
        }
    }

    /**
     * Returns null when no row has this fid. It also returns null when the lookup fails, because
     * the RuntimeException from queryString is caught and logged here.
     */
    public String getName(String fid) {
        String name = null;
        try {
            name = queryString("name", fid);
        } catch (Exception e) {
            LogUtil.e(TAG, " getSubForums " + e);
        }
        return name;
    }

    /**
     * Returns every stored board in ascending displayorder. On a failure it returns the boards
     * already read before the error, or an empty list, and never null.
     */
    public List<BoardInfo> getForumList() {
        synchronized (BbsDbHelper.LOCK) {
            List<BoardInfo> boardInfos = new ArrayList<>();
            Cursor cursor = null;
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " ORDER BY displayorder", new String[]{});
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        BoardInfo boardInfo = new BoardInfo();
                        boardInfo.setFid(cursor.getString(cursor.getColumnIndex("fid")));
                        boardInfo.setFup(cursor.getString(cursor.getColumnIndex("fup")));
                        boardInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
                        boardInfo.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
                        boardInfo.setNavimg(cursor.getString(cursor.getColumnIndex("navimg")));
                        boardInfo.setDisplayorder(cursor.getInt(cursor.getColumnIndex("displayorder")));
                        boardInfo.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                        boardInfo.setThreadTotal(cursor.getInt(cursor.getColumnIndex("threads_total")));
                        boardInfo.setIsFollow(cursor.getInt(cursor.getColumnIndex("is_follow")));
                        boardInfo.setFollowers(cursor.getInt(cursor.getColumnIndex("focus_user_total")));
                        // A null or empty string leaves subs unset. For example, "12,34" becomes
                        // ["12", "34"]. Arrays.asList gives a fixed-size list, so callers cannot
                        // add to it or remove from it.
                        String subs = cursor.getString(cursor.getColumnIndex("subs"));
                        if (!TextUtils.isEmpty(subs)) {
                            List<String> subsList = Arrays.asList(subs.split(","));
                            boardInfo.setSubs(subsList);
                        }
                        boardInfos.add(boardInfo);
                    }
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "couldn't query fail getCatList " + e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return boardInfos;
        }
    }

    /**
     * Returns the boards whose fup equals the given fid, sorted by displayorder. Unlike
     * getForumList, it does not read subs, so each result keeps whatever subs BoardInfo starts
     * with.
     */
    public List<BoardInfo> getSubForums(String fid) {
        synchronized (BbsDbHelper.LOCK) {
            List<BoardInfo> boardInfos = new ArrayList<>();
            Cursor cursor = null;
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // The fid is bound as a parameter and not built into the SQL text.
                cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE fup=? ORDER BY displayorder", new String[]{fid});
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        BoardInfo boardInfo = new BoardInfo();
                        boardInfo.setFid(cursor.getString(cursor.getColumnIndex("fid")));
                        boardInfo.setFup(cursor.getString(cursor.getColumnIndex("fup")));
                        boardInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
                        boardInfo.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
                        boardInfo.setNavimg(cursor.getString(cursor.getColumnIndex("navimg")));
                        boardInfo.setDisplayorder(cursor.getInt(cursor.getColumnIndex("displayorder")));
                        boardInfo.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                        boardInfo.setThreadTotal(cursor.getInt(cursor.getColumnIndex("threads_total")));
                        boardInfo.setIsFollow(cursor.getInt(cursor.getColumnIndex("is_follow")));
                        boardInfo.setFollowers(cursor.getInt(cursor.getColumnIndex("focus_user_total")));
                        boardInfos.add(boardInfo);
                    }
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "couldn't query fail getSubForums " + e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return boardInfos;
        }
    }

    /**
     * Forums are written before categories, so a category that shares a fid with a forum
     * overwrites that row. Rows missing from both lists are kept. If either write throws,
     * setTransactionSuccessful is never reached and endTransaction rolls back both lists.
     */
    public void saveToDB(BoardInfoList list) {
        synchronized (BbsDbHelper.LOCK) {
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getWritableDatabase();
                db.beginTransaction();
                insertOrUpdate(db, list.getForumList());
                insertOrUpdate(db, list.getCatList());
                db.setTransactionSuccessful();
            } catch (Exception e) {
                LogUtil.e(TAG, "couldn't insert into BbsBoard " + e);
            } finally {
                // db is null when getWritableDatabase throws, and the inTransaction check ensures
                // endTransaction only runs after a transaction was actually begun.
                if (db != null && db.inTransaction()) {
                    db.endTransaction();
                }
            }
        }
    }

    /**
     * Reads the "icon" column for this fid. It returns null when there is no such row or the query
     * fails.
     */
    public String getGroupIcon(String fid){
        String icon = null;
        try {
            icon = queryString("icon", fid);
        } catch (Exception e) {
            LogUtil.e(TAG, " getSubForums " + e);
        }
        return icon;
    }

    /**
     * Reads the "navimg" column, not "icon". It returns null when there is no such row or the
     * query fails.
     */
    public String getForumIcon(String fid){
        String navimg = null;
        try {
            navimg = queryString("navimg", fid);
        } catch (Exception e) {
            LogUtil.e(TAG, " getSubForums " + e);
        }
        return navimg;
    }

    /**
     * Runs under BbsDbHelper.LOCK and closes the database afterwards. Other methods get the
     * database from the same helper, which reopens it on their next call.
     */
    public boolean isEmpty(){
        synchronized (BbsDbHelper.LOCK) {
            boolean isEmpty = true;
            // Nothing in this method catches exceptions, so an open or query failure reaches the
            // caller while the lock is still released.
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery("select fid from " + TABLE_NAME, null);
            if (cursor != null) {
                // Any single row makes the table count as non-empty.
                if(cursor.getCount() > 0 && cursor.getColumnCount() > 0){
                    isEmpty = false;
                }
                cursor.close();
            }
            db.close();
            return isEmpty;
        }
    }

    /**
     * The column name is placed into the SQL text unescaped, so it must be a real column of this
     * table; getName, getGroupIcon and getForumIcon pass "name", "icon" and "navimg". Every
     * failure is wrapped in a RuntimeException so that the caller decides how to handle it.
     */
    private String queryString(String column, String fid) {
        synchronized (BbsDbHelper.LOCK) {
            String name = null;
            Cursor cursor = null;
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                cursor = db.rawQuery("SELECT " + column + " FROM " + TABLE_NAME + " WHERE fid=?", new String[]{fid});
                if (cursor != null) {
                    // If more than one row shares the fid, only the first row returned is used.
                    if (cursor.moveToNext()) {
                        name = cursor.getString(0);
                    }
                }
            } catch (Exception e) {
                throw new RuntimeException("queryString fail", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return name;
        }
    }

    /**
     * Runs inside the transaction opened by saveToDB and so takes no lock of its own. Each board
     * is looked up by fid and then updated or inserted. If the same fid appears twice in a list,
     * the first copy is inserted and the second updates that row, so the later copy wins.
     */
    private void insertOrUpdate(SQLiteDatabase db, List<BoardInfo> boardList) {
        List<String> fids = new ArrayList<>();
        for (BoardInfo boardInfo : boardList) {
            String fid = boardInfo.getFid();
            fids.add(fid);
            ContentValues values = getContentValues(boardInfo);

            // check if record exist manually
            Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE fid=?", new String[]{fid});
            boolean isExisted = false;
            if (cursor != null) {
                // A count above zero means at least one stored row already has this fid.
                isExisted = cursor.getCount() > 0;
                cursor.close();
            }

            if(isExisted){
                db.update(TABLE_NAME, values, "fid=?", new String[]{fid});
            }else{
                db.insert(TABLE_NAME, null, values);
            }
        }
    }

    @NonNull
    private static ContentValues getContentValues(BoardInfo boardInfo) {
        ContentValues values = new ContentValues();
        values.put("fid", boardInfo.getFid());
        values.put("fup", boardInfo.getFup());
        values.put("name", boardInfo.getName());
        values.put("displayorder", boardInfo.getDisplayorder());
        values.put("icon", boardInfo.getIcon());
        values.put("navimg", boardInfo.getNavimg());
        values.put("subs", TextUtils.join(",", boardInfo.getSubs() == null ? Collections.emptyList() : boardInfo.getSubs()));
        values.put("dotColor", boardInfo.getDotColor());
        values.put("status", boardInfo.getStatus());
        values.put("is_follow", boardInfo.getIsFollow());
        values.put("threads_total", boardInfo.getThreadTotal());
        values.put("focus_user_total", boardInfo.getFollowers());
        return values;
    }
}
