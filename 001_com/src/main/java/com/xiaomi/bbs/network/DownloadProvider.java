/*
 * Exposes a single SQLite table of download task records through a ContentProvider whose authority
 * and path come from a subclass. onCreate opens the helper and registers the subclass path as the
 * only matched URI. insert, query and update serialize on the helper's static lock and act on that
 * table. Inserts notify observers of the new row URI, and queries register their cursor on the
 * queried URI so it can be told of changes. The nested helper defines the column layout and
 * rebuilds the table on any version upgrade.
 */
package com.xiaomi.bbs.network;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.xiaomi.bbs.util.DbUtil;
import com.xiaomi.bbs.util.LogUtil;

public abstract class DownloadProvider extends ContentProvider {
    private static final String TAG = "DownloadProvider";

    /**
     * Code the matcher returns for the subclass's downloads path; every other URI yields NO_MATCH.
     */
    private static final int MATCH_DOWNLOADS = 1;

    private UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private SQLiteOpenHelper dbHelper;

    /**
     * Filled in onCreate from the abstract getters, so both are null until the provider has been
     * created.
     */
    public String mAuthority;
    public Uri mDownloadUri;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;
        switch (uriMatcher.match(uri)) {
            case MATCH_DOWNLOADS:
                // selection and selectionArgs go straight to SQLite, where a null selection
                // deletes every row; the result is the number of rows removed.
                count = db.delete(DatabaseHelper.TABLE_NAME, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri resultUri = null;
        // The lock is the helper's static object, shared by every provider instance in the
        // process.
        synchronized (DatabaseHelper.DataBaseLock) {
            final int matchUri = uriMatcher.match(uri);
            // An unmatched URI inserts nothing and makes this method return null instead of
            // throwing.
            if (MATCH_DOWNLOADS == matchUri) {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                long rowId = db.insert(DatabaseHelper.TABLE_NAME, null, values);
                // SQLite returns -1 on failure; a positive row id such as 7 is appended to the
                // request URI to form the result, and observers of that URI are notified.
                if (rowId > 0) {
                    resultUri = ContentUris.withAppendedId(uri, rowId);
                    getContext().getContentResolver().notifyChange(resultUri, null);
                } else {
                    throw new SQLException("Failed to insert row into " + uri);
                }
            }
        }
        return resultUri;
    }

    @Override
    public boolean onCreate() {
        // The matcher can only be set up here, because authority and path come from the subclass
        // at runtime; requests before this point would match nothing.
        dbHelper = new DatabaseHelper(getContext());
        mAuthority = getAuthority();
        uriMatcher.addURI(mAuthority, getDownloadPath(), MATCH_DOWNLOADS);
        mDownloadUri = getDownloadUri();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        synchronized (DatabaseHelper.DataBaseLock) {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            Cursor resultCursor = null;
            switch (uriMatcher.match(uri)) {
                case MATCH_DOWNLOADS:
                    qb.setTables(DatabaseHelper.TABLE_NAME);
                    // The cursor is registered on the request URI, so content observers of that
                    // URI learn of later changes.
                    resultCursor = qb.query(dbHelper.getWritableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
                    resultCursor.setNotificationUri(getContext().getContentResolver(), uri);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI " + uri);
            }
            return resultCursor;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        synchronized (DatabaseHelper.DataBaseLock) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            int count;
            switch (uriMatcher.match(uri)) {
                case MATCH_DOWNLOADS:
                    count = db.update(DatabaseHelper.TABLE_NAME, values, selection, selectionArgs);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI " + uri);
            }
            return count;
        }
    }

    /**
     * Owns the schema of the downloads table; the column constants are the names callers use in
     * ContentValues and selections.
     */
    public static final class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * Static, so one monitor covers every provider using this helper within the process.
         */
        public static Object DataBaseLock = new Object();
        private static final String TABLE_NAME = "downloads";
        public static final String MANAGER_KEY = "managerKey";
        public static final String TASK_KEY = "taskKey";
        public static final String URL_STR = "urlStr";
        public static final String OUTPUT_FILE_PATH = "outputFilePath";
        public static final String CHECK_CANCEL = "checkCancel";
        public static final String APPEND = "append";
        public static final String RESULT = "result";
        public static final String TOTAL_LENGTH = "totalLength";
        public static final String USED_LENGTH = "usedLength";
        public static final String RESPONSE_CODE = "responseCode";
        public static final String IS_KEEP_IN_MANAGER = "isKeepInManager";
        public static final String START_TIME = "startTime";
        public static final String END_TIME = "endTime";
        public static final String FALLBACK_HOSTS = "fallbackHosts";

        /**
         * Flat list of alternating column name and SQL type pairs handed to DbUtil.createTable;
         * lengths and times are declared as text.
         */
        private final String[] columns = new String[] {
                MANAGER_KEY, "Text",
                TASK_KEY, "Text",
                URL_STR, "Text",
                OUTPUT_FILE_PATH, "Text",
                CHECK_CANCEL, "Integer",
                APPEND, "Integer",
                RESULT, "TEXT",
                TOTAL_LENGTH, "Text",
                USED_LENGTH, "Text",
                RESPONSE_CODE, "Integer",
                IS_KEEP_IN_MANAGER, "Integer",
                START_TIME, "Text",
                END_TIME, "Text",
                FALLBACK_HOSTS, "TEXT",
        };

        private static final String DATABASE_NAME = "downloads.db";
        /**
         * Raising this value makes onUpgrade drop and recreate the table, losing every stored
         * record.
         */
        private static final int DATABASE_VERSION = 1;

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            LogUtil.d(TAG, "populating new database");
            createTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any upgrade discards old rows instead of migrating them; a downgrade is not handled
            // by this method.
            if (oldVersion < newVersion) {
                LogUtil.d(TAG, "Upgrading downloads database from version " +
                        oldVersion + " to " + newVersion
                        + ", which will destroy all old data");
                dropTable(db);
                createTable(db);
            }
        }

        private void createTable(SQLiteDatabase db) {
            DbUtil.createTable(db, TABLE_NAME, columns);
        }

        /**
         * Failures are logged and rethrown, so onUpgrade stops before createTable runs.
         */
        private void dropTable(SQLiteDatabase db) {
            try {
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            } catch (SQLException ex) {
                LogUtil.d(TAG, "couldn't drop table in downloads database");
                throw ex;
            }
        }


    }

    /**
     * Subclasses supply the path matched under the authority, the authority itself, and the URI
     * published as mDownloadUri.
     */
    public abstract String getDownloadPath();
    public abstract String getAuthority();
    public abstract Uri getDownloadUri();
}
