/*
 * Caches lists of forum posts in bbs_post_table, one row per post, keyed by board id and a params
 * string, with the post's JSON kept in the extra column. The public methods take BbsDbHelper.LOCK,
 * open the database into the database field through ensureDatabase, and close it in a finally
 * block with closeDatabase. insertPost uses the field as its caller opened it, and rawQuery opens
 * it but leaves closing to its caller. Reads rebuild each BbsPostInfo from the stored JSON.
 * BbsDbHelper calls the static table methods during create, upgrade and reset.
 */
package com.xiaomi.bbs.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.model.BbsPostInfo;
import com.xiaomi.bbs.util.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BbsPostDbAdapter {
	private final BbsDbHelper dbHelper;
    /**
     * Reassigned by every ensureDatabase call and shared by the private helpers, so a batch insert
     * and its transaction all go through the same connection.
     */
    private SQLiteDatabase database;

    private static final String TABLE_NAME = "bbs_post_table";

    public static final class COLUMN {
        public static final String PID = "pid";
        public static final String BOARD_ID = "board_id";
        public static final String EXTRA = "extra";
        public static final String TIME = "time";
        public static final String PARAMS = "params";
    }

    /**
     * Positions in QUERY_COLUMNS, which buildSelectSql lists in this order; rawQuery reads the
     * JSON by ColumnIndex.extra, so the two must change together.
     */
    private static final class ColumnIndex {
        public static final int pid = 0;
        public static final int boardId = 1;
        public static final int extra = 2;
        public static final int time = 3;
        public static final int params = 4;
    }

    private static final String[] QUERY_COLUMNS = new String[]{
            COLUMN.PID,
            COLUMN.BOARD_ID,
            COLUMN.EXTRA,
            COLUMN.TIME,
            COLUMN.PARAMS
    };

    /**
     * Names alternate with types for createTable. LONG is not one of SQLite's named types, so
     * under its affinity rules the time column gets NUMERIC affinity.
     */
    private static final String[] SCHEMA_COLUMNS = new String[]{
            COLUMN.PID, " TEXT ",
            COLUMN.BOARD_ID, " TEXT ",
            COLUMN.EXTRA, " TEXT ",
            COLUMN.TIME, " LONG ",
            COLUMN.PARAMS, " TEXT "
    };

    private static final String TAG = BbsPostDbAdapter.class.getName();
	/**
	 * Matches one post in one board; updatePost uses it with the tid and fid as arguments.
	 */
	private final String selection = COLUMN.PID + "=? AND " + COLUMN.BOARD_ID + "=?";

    public BbsPostDbAdapter(Context context) {
        dbHelper = new BbsDbHelper(BbsApp.getContext());
    }

    public static void createTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE " + TABLE_NAME + "(");
        // Steps by two over the name/type pairs. Stopping below length - 1 keeps i + 1 in range,
        // so with ten entries i runs 0, 2, 4, 6, 8 and the SQL reads CREATE TABLE
        // bbs_post_table(pid  TEXT ,board_id  TEXT ,...);.
        for (int i = 0; i < SCHEMA_COLUMNS.length - 1; i += 2) {
            if (i != 0) {
                sb.append(",");
            }
            sb.append(SCHEMA_COLUMNS[i] + " " + SCHEMA_COLUMNS[i + 1]);
        }
        sb.append(");");
        db.execSQL(sb.toString());
    }

    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
    }

    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < newVersion) {
            dropTable(db);
            createTable(db);
        }
    }

    /**
     * 你需要在一次数据库查询操作的收尾提供一个closeDatabase()来关闭数据库链接
     */
    private boolean ensureDatabase() {
        if (dbHelper != null) {
            database = dbHelper.getWritableDatabase();
        }
        return database != null;
    }

    /**
     * 关闭数据库
     */
    private void closeDatabase() {
        if (database != null) {
            database.close();
        }
    }


    /**
     * 插入一条情报内容
     */
    private boolean insertPost(BbsPostInfo post, String params) {
        if (post != null) {
            boolean insertSuccess = false;
            ContentValues values = new ContentValues();
            put(values, post, params);
            if (database.insert(TABLE_NAME, null, values) > 0) {
                insertSuccess = true;
            }
            return insertSuccess;
        } else {
            return false;
        }
    }

    /**
     * 更新一条情报内容
     *
     * @param post 情报
     */
    private boolean updatePost(BbsPostInfo post) {

        if (post != null) {
            boolean updateSuccess = false;
            ContentValues values = new ContentValues();
            values.put(COLUMN.EXTRA, post.getJson());
            values.put(COLUMN.TIME, post.getDateline());
            if (database.update(TABLE_NAME, values, selection, new String[]{post.getTid(), post.getFid()}) > 0) {
                updateSuccess = true;
            }
            return updateSuccess;
        } else {
            return false;
        }
    }

    /**
     * 放入一批情报
     *
     * @param posts  情报list
     * @param params 跟板块有关的参数
     */
    public boolean insertSecretBuddyList(List<BbsPostInfo> posts, String params) {
        if (posts != null) {
            synchronized (BbsDbHelper.LOCK) {
                boolean success = false;
                try {
                    if (ensureDatabase()) {
                        database.beginTransaction();
                        success = true;
                        for (BbsPostInfo post : posts) {
                            success &= insertPost(post, params);
                            if (!success) {
                                LogUtil.w(TAG, "insert fail\n" + post.toString());
                            }
                        }

                        if (success) {
                            database.setTransactionSuccessful();
                        } else {
                            LogUtil.w(TAG, "Transaction fail");
                        }
                    }
                } catch (SQLiteException ex) {
                    LogUtil.e(TAG, "error stack trace: " + ex);
                } finally {
                    if (database.inTransaction()) {
                        database.endTransaction();
                    }
                    closeDatabase();
                }
                return success;
            }
        }
        return false;
    }


    public List<BbsPostInfo> rawQuery(String column, String value) {
        return rawQuery(new String[]{column}, new String[]{value});
    }

    /**
     * Returns null, not an empty list, when columns is empty, the arrays differ in length, or no
     * row matches. Rows whose extra is not valid JSON are logged and skipped.
     */
    public List<BbsPostInfo> rawQuery(String[] columns, String[] values) {
        List<BbsPostInfo> list = null;
        if (columns.length != 0 && columns.length == values.length && ensureDatabase()) {
            String sql = buildSelectSql(columns, values);
            Cursor c = database.rawQuery(sql, null);
            if (c != null && c.getCount() != 0) {
                list = new ArrayList<BbsPostInfo>();
                while (c.moveToNext()) {
                    String extra = c.getString(ColumnIndex.extra);
                    try {
                        list.add(new BbsPostInfo(new JSONObject(extra)));
                    } catch (JSONException ex) {
                        LogUtil.e(TAG, "error stack trace: " + ex);
                    }
                }
                c.close();
            }
        }
        return list;
    }

    @NonNull
    private String buildSelectSql(String[] columns, String[] values) {
        StringBuffer query = new StringBuffer();
        // Arrays.asList(...).toString() gives [pid, board_id, extra, time, params]; stripping the
        // brackets leaves the comma-separated list in ColumnIndex order.
        String sql = "SELECT " + Arrays.asList(QUERY_COLUMNS).toString().replace("[", "").replace("]", "") + " FROM " + TABLE_NAME + " WHERE ";
        query.append(sql);
        query.append(buildWhereClause(columns, values));
        return query.toString();
    }

    /**
     * Values are inlined as quoted literals rather than bound. For columns {board_id, params} and
     * values {12, a'b}, the clause is (board_id='12') AND (params='a''b').
     */
    private String buildWhereClause(String[] columns, String[] values) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < columns.length; i++) {
            // quotes in values are doubled so they stay inside the SQL literal
            String value = values[i] == null ? null : values[i].replace("'", "''");
            sb.append(String.format("(%s='%s')", columns[i], value));
            if (i != columns.length - 1) {
                sb.append(" AND ");
            }
        }
        return sb.toString();
    }

    private void put(ContentValues values, BbsPostInfo post, String params) {
        values.put(COLUMN.PID, post.getTid());
        values.put(COLUMN.BOARD_ID, post.getFid());
        values.put(COLUMN.EXTRA, post.getJson());
        values.put(COLUMN.TIME, post.getDateline());
        // A null params is stored as an empty string, the same value getPostListByBoradId and
        // delete substitute, so rows written and queried without params still match.
        if (params == null) params = "";
        values.put(COLUMN.PARAMS, params);
    }

    /**
     * 根据板块id和参数,查询板块对应的情报.
     *
     * @param boardId 板块id
     * @param params  跟板块有关的参数
     */
    public List<BbsPostInfo> getPostListByBoradId(String boardId, String params) {
        if (params == null) params = "";
        List<BbsPostInfo> list = null;
        if (!TextUtils.isEmpty(boardId)) {
            synchronized (BbsDbHelper.LOCK) {
                try {
                    list = rawQuery(new String[]{COLUMN.BOARD_ID, COLUMN.PARAMS}, new String[]{boardId, params});
                } catch (SQLiteException ex) {
                    LogUtil.e(TAG, ex.toString());
                } finally {
                    closeDatabase();
                }
            }
        }
        return list;
    }

    /**
     * Counts rows across all boards and params; returns 0 when the table is empty or the query
     * fails.
     */
    public int getCount() {
        synchronized (BbsDbHelper.LOCK) {
            int count = 0;
            try {
                if (ensureDatabase()) {
                    String sql = "select count(*) from " + TABLE_NAME;
                    Cursor cursor = database.rawQuery(sql, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        count = cursor.getInt(0);
                        cursor.close();
                    }
                }
            } catch (SQLiteException sqlException) {
                LogUtil.e(TAG, "error stack trace: " + sqlException);
            } finally {
                closeDatabase();
            }
            return count;
        }
    }

	/**
	 * Removes every cached post for this board and params pair. True means the statement ran,
	 * whether or not any row matched; false follows an empty boardId or an SQLiteException.
	 */
	public boolean delete(String boardId,
			String params) {
    	if (params == null) params = "";
    	if (!TextUtils.isEmpty(boardId)) {
    		synchronized (BbsDbHelper.LOCK) {
    			if (ensureDatabase()) {
    				String sql = "DELETE FROM " + TABLE_NAME + " WHERE " + buildWhereClause(new String[]{COLUMN.BOARD_ID, COLUMN.PARAMS}, new String[]{boardId, params});
    				try {
    					database.execSQL(sql, new Object[0]);
						return true;
					} catch (SQLiteException sqlException) {
    					LogUtil.e(TAG, "error stack trace: " + sqlException);
					} finally{
    					closeDatabase();
					}
				} else {
					return true;
				}
			}
		}
		return false;
	}
}
