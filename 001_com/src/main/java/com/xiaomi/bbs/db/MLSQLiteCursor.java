/*
 * A SQLiteCursor that takes the static DataBaseLock only for work that goes back to the database:
 * moving outside the current window and computing a count that is not yet known. BbsDbHelper's
 * cursor factory creates one for every query.
 */
package com.xiaomi.bbs.db;

import android.annotation.TargetApi;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;
import android.os.Build;

import com.xiaomi.bbs.util.LogUtil;

import java.lang.reflect.Field;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class MLSQLiteCursor extends SQLiteCursor {

    private static final String TAG = "MLSQLiteCursor";

    /**
     * Sentinel that readCountField returns when the private field can't be read; getCount then
     * skips the lock.
     */
    private static final int INVALID_COUNT = -12345;

    public static final Object DataBaseLock = new Object();

    public MLSQLiteCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
        super(db, driver, editTable, query);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public MLSQLiteCursor(SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
        super(driver, editTable, query);
    }

    @Override
    public boolean onMove(int oldPosition, int newPosition) {
        // Moves inside the loaded window need no query. For example, with a window starting at 0
        // and holding 50 rows, moving to position 49 skips the lock and moving to position 50
        // takes it.
        if (mWindow != null && newPosition >= mWindow.getStartPosition() && newPosition < (mWindow.getStartPosition() + mWindow.getNumRows()))
            return super.onMove(oldPosition, newPosition);
        synchronized (DataBaseLock) {
            return super.onMove(oldPosition, newPosition);
        }
    }

    @Override
    public int getCount() {
        // Reads SQLiteCursor's private mCount by reflection. A negative value other than the
        // sentinel means the count is not yet computed, so super.getCount runs the query under the
        // lock.
        int c = readCountField();
        if (c != INVALID_COUNT && c < 0) {
            synchronized (DataBaseLock) {
                return super.getCount();
            }
        } else {
            return super.getCount();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private int readCountField() {
        try {
            Field mCountField = SQLiteCursor.class.getDeclaredField("mCount");
            mCountField.setAccessible(true);
            return mCountField.getInt(this);
        } catch (Throwable e) {
            LogUtil.d(TAG, ExceptionUtils.getStackTrace(e));
        }
        return INVALID_COUNT;
    }
}
