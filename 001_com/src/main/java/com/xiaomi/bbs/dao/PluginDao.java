/*
 * Keeps one row of plugin metadata per plugin id in the bbs_plugin SQLite table, with every column
 * stored as TEXT. A lazily built singleton owns a BbsDbHelper. BbsDbHelper calls createTable,
 * upgradeTable and dropTable with the database it is managing, while the read and write methods
 * open the database through the helper themselves. Each of those reads and writes runs inside
 * synchronized(BbsDbHelper.LOCK), so it is serialized with the other table classes that share the
 * same database file. Rows come in through insertOrUpdate and go out as single column values or as
 * id/md5 pairs for crash reports.
 */
package com.xiaomi.bbs.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.db.BbsDbHelper;
import com.xiaomi.bbs.model.CrashRepostInfo.CrashPluginInfo;
import com.xiaomi.bbs.plugin.PluginInfo;
import com.xiaomi.bbs.util.DbUtil;

import java.util.ArrayList;
import java.util.List;

public class PluginDao {
    private static String TAG = BoardDao.class.getSimpleName();
    /**
     * Static, so every call shares the helper built by the one constructor run; it is only
     * assigned inside the private constructor.
     */
    private static SQLiteOpenHelper dbHelper;

    private static final String TABLE_NAME = "bbs_plugin";
    /**
     * Column names alternate with their SQL types and the whole array is handed to
     * DbUtil.createTable; the names must stay in step with the COLUMN constants used for reads and
     * writes.
     */
    private static final String[] COLUMNS = new String[]{
            "id", "TEXT",
            "version", "TEXT",
            "rootFragment", "TEXT",
            "netUrl", "TEXT",
            "md5", "TEXT",
            "localPath", "TEXT",
            "size", "TEXT",
            "modifyTime", "TEXT"
    };

    private static PluginDao sInstance;

    private PluginDao() {
        dbHelper = new BbsDbHelper(BbsApp.getContext());
    }

    /**
     * The first call builds the instance and its BbsDbHelper from BbsApp.getContext(); later calls
     * return the same object.
     */
    public static PluginDao getInstance() {
        if (sInstance == null) {
            sInstance = new PluginDao();
        }
        return sInstance;
    }

    public void createTable(SQLiteDatabase db) {
        DbUtil.createTable(db, TABLE_NAME, COLUMNS);
    }

    /**
     * Any version increase drops the table and recreates it empty, so stored plugin rows are
     * discarded on upgrade; equal versions leave the table as it is.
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
     * Returns an empty string when no row has this id, because that is queryString's starting
     * value.
     */
    public String getMd5(String pluginId) {
        return queryString("md5", pluginId);
    }

    /**
     * Only the id is bound as a parameter; the column name is placed into the SQL text. The first
     * matching row's value is returned, or an empty string when there is none, and any failure is
     * rethrown wrapped in a RuntimeException rather than turned into a default.
     */
    public String queryString(String column, String pluginid) {
        String result = "";
        Cursor cursor = null;
        SQLiteDatabase db = null;
        synchronized (BbsDbHelper.LOCK) {
            try {
                db = dbHelper.getWritableDatabase();
                cursor = db.rawQuery("SELECT " + column + " FROM " + TABLE_NAME + " WHERE id=?", new String[]{pluginid});
                if (cursor != null && cursor.moveToNext()) {
                    result = cursor.getString(0);
                }
            } catch (Exception e) {
                throw new RuntimeException("queryString fail", e);
            } finally {
                if (db != null) {
                    db.close();
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return result;
    }

    /**
     * Upsert keyed by id: an existing row is updated, otherwise a new one is inserted. A null info
     * is ignored. This runs under BbsDbHelper.LOCK and does not close the database.
     */
    public void insertOrUpdate(PluginInfo info, long modifyTime) {
        if (info != null) {
            synchronized (BbsDbHelper.LOCK) {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                ContentValues values = getContentValus(info, modifyTime);
                Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE id=?", new String[]{info.id});
                // Existence is judged by the number of rows with this id; the update then changes
                // every such row, while the insert path adds a row with all fields from
                // getContentValus.
                boolean hasExist = cursor != null ? (cursor.getCount() > 0) : false;
                if (cursor != null) {
                    cursor.close();
                }
                if (hasExist) {
                    db.update(TABLE_NAME, values, "id=?", new String[]{info.id});
                } else {
                    db.insert(TABLE_NAME, null, values);
                }
            }
        }
    }

    /**
     * Returns the id and md5 of each stored plugin, oldest modifyTime first. An exception is
     * printed and the list built so far is returned, so the result is never null and may be empty.
     */
    public List<CrashPluginInfo> getPluginInfoList() {
        List<CrashPluginInfo> crashPluginInfoList = new ArrayList<CrashPluginInfo>();
        SQLiteDatabase db = null;
        Cursor cursor = null;

        synchronized (BbsDbHelper.LOCK) {
            try {
                db = dbHelper.getReadableDatabase();
                cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME
                        + " ORDER BY " + COLUMN.MODIFY_TIME + " ASC ", null);
                if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        CrashPluginInfo crashPluginInfo = new CrashPluginInfo();
                        crashPluginInfo.id = cursor.getString(cursor.getColumnIndex(COLUMN.ID));
                        crashPluginInfo.md5 = cursor.getString(cursor.getColumnIndex(COLUMN.MD5));
                        crashPluginInfoList.add(crashPluginInfo);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    db.close();
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return crashPluginInfoList;
    }

    /**
     * Names used by getContentValus and the cursor lookups; they have to match the entries in
     * COLUMNS.
     */
    private static final class COLUMN {

        public static final String ID = "id";

        public static final String VERSION = "version";

        public static final String MD5 = "md5";

        public static final String LOCAL_PATH = "localPath";

        public static final String NET_URL = "netUrl";

        public static final String ROOT_FRAGMENT = "rootFragment";

        public static final String SIZE = "size";

        public static final String MODIFY_TIME = "modifyTime";
    }


    /**
     * Maps all eight fields; modifyTime is stored as its decimal text, for example 1500 becomes
     * "1500", to fit the TEXT column.
     */
    public ContentValues getContentValus(PluginInfo info, long modifyTime) {
        ContentValues values = new ContentValues();
        values.put(COLUMN.ID, info.id);
        values.put(COLUMN.VERSION, info.version);
        values.put(COLUMN.MD5, info.md5);
        values.put(COLUMN.LOCAL_PATH, info.localPath);
        values.put(COLUMN.NET_URL, info.netUrl);
        values.put(COLUMN.ROOT_FRAGMENT, info.rootFragment);
        values.put(COLUMN.SIZE, info.size);
        values.put(COLUMN.MODIFY_TIME, String.valueOf(modifyTime));
        return values;
    }

}
