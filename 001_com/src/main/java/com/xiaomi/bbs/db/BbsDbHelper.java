/*
 * Opens the shared mbbs.db SQLite database at schema version 5 and delegates table creation,
 * upgrade and removal to seven table owners, always in the same order. Cursors from this helper
 * are built by a factory that returns MLSQLiteCursor. LOCK is the monitor that this class and the
 * table classes synchronize on. Java monitors are reentrant, so dropAllTables can hold LOCK while
 * dropTables and onCreate take it again.
 */
package com.xiaomi.bbs.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQuery;

import com.xiaomi.bbs.dao.BbsBoardDao;
import com.xiaomi.bbs.dao.BbsThreadTypeDao;
import com.xiaomi.bbs.dao.BbsUserInfoDao;
import com.xiaomi.bbs.dao.BoardDao;
import com.xiaomi.bbs.dao.CmsHomeDao;
import com.xiaomi.bbs.dao.PluginDao;
import com.xiaomi.bbs.util.LogUtil;

public class BbsDbHelper extends SQLiteOpenHelper {
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade, which drops and recreates every
     * table through the owners' upgradeTable methods.
     */
    private static final int DB_VERSION = 5;
    private static final String DB_NAME = "mbbs.db";
    private static final String TAG = "BbsDbHelper";
    public static final Object LOCK = new Object();


    public BbsDbHelper(Context context) {
        super(context, DB_NAME, createCursorFactory(), DB_VERSION);
    }

    /**
     * Every query through this helper's databases therefore yields an MLSQLiteCursor, which adds
     * its own locking to window fills and counts.
     */
    private static SQLiteDatabase.CursorFactory createCursorFactory() {
        return new SQLiteDatabase.CursorFactory() {

            @Override
            public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver masterQuery, String editTable, SQLiteQuery query) {
                return new MLSQLiteCursor(db, masterQuery, editTable, query);
            }
        };
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        synchronized (LOCK) {
            BbsPostDbAdapter2.createTable(db);
            BbsBoardDao.getInstance().createTable(db);
            BbsThreadTypeDao.getInstance().createTable(db);
            BbsUserInfoDao.getInstance().createTable(db);
            CmsHomeDao.getInstance().createTable(db);
            BoardDao.getInstance().createTable(db);
            PluginDao.getInstance().createTable(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        synchronized (LOCK) {
            try {
                db.beginTransaction();
                BbsPostDbAdapter2.upgradeTable(db, oldVersion, newVersion);
                BbsBoardDao.getInstance().upgradeTable(db, oldVersion, newVersion);
                BbsThreadTypeDao.getInstance().upgradeTable(db, oldVersion, newVersion);
                BbsUserInfoDao.getInstance().upgradeTable(db, oldVersion, newVersion);
                CmsHomeDao.getInstance().upgradeTable(db, oldVersion, newVersion);
                BoardDao.getInstance().upgradeTable(db, oldVersion, newVersion);
                PluginDao.getInstance().upgradeTable(db, oldVersion, newVersion);
                db.setTransactionSuccessful();
            } catch (SQLException sqlException) {
                LogUtil.e(TAG, "error stack trace: " + sqlException);
            } finally {
                if (db.inTransaction()) {
                    db.endTransaction();
                }
            }
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Delegates to SQLiteOpenHelper, whose default throws, so opening a database file that is
        // newer than DB_VERSION fails.
        super.onDowngrade(db, oldVersion, newVersion);
    }

    /**
     * Resets the whole database: a separate helper instance opens it, dropTables removes every
     * table in one transaction, onCreate rebuilds them empty, and the database is closed even on
     * failure.
     */
    public static void dropAllTables(Context context) {
        synchronized (LOCK) {
            BbsDbHelper dbAdapter = new BbsDbHelper(context);
            SQLiteDatabase mDatabase = null;
            try {
                mDatabase = dbAdapter.getWritableDatabase();
                dropTables(mDatabase);
                dbAdapter.onCreate(mDatabase);
            } finally {
                if (mDatabase != null && mDatabase.isOpen()) {
                    mDatabase.close();
                }
            }
        }
    }

    /**
     * Unlike onUpgrade, this rethrows an SQLException after logging it, so the transaction rolls
     * back and dropAllTables stops before onCreate.
     */
    private static void dropTables(SQLiteDatabase mDatabase) {
        synchronized (LOCK) {
            try {
                mDatabase.beginTransaction();
                BbsPostDbAdapter2.dropTable(mDatabase);
                BbsBoardDao.getInstance().dropTable(mDatabase);
                BbsThreadTypeDao.getInstance().dropTable(mDatabase);
                BbsUserInfoDao.getInstance().dropTable(mDatabase);
                CmsHomeDao.getInstance().dropTable(mDatabase);
                BoardDao.getInstance().dropTable(mDatabase);
                PluginDao.getInstance().dropTable(mDatabase);
                mDatabase.setTransactionSuccessful();
            } catch (SQLException e) {
                LogUtil.e(TAG, "couldn't drop table in metadata database" + e);
                throw e;
            } finally {
                if (mDatabase.inTransaction()) {
                    mDatabase.endTransaction();
                }
            }
        }
    }
}
