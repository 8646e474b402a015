package com.xiaomi.bbs.util;

import android.database.sqlite.SQLiteDatabase;

/**
 * Database helpers of the local tables.
 */
public class DbUtil {

    /**
     * Creates the table if it is missing: an "_id" key, then the columns given as name and type
     * pairs, e.g. {"uuid", "INTEGER DEFAULT 0", "data", "TEXT"}.
     */
    public static void createTable(SQLiteDatabase db, String table, String[] columns) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table)
                .append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT");
        // Columns go in pairs, so a last name with no type is dropped. Because of IF NOT EXISTS,
        // an existing table keeps its old columns.
        for (int i = 0; i + 1 < columns.length; i += 2) {
            sql.append(", ").append(columns[i]).append(' ').append(columns[i + 1]);
        }
        db.execSQL(sql.append(')').toString());
    }
}
