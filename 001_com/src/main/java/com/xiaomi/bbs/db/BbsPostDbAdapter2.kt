/*
 * Caches forum list responses in a SQLite table keyed by a forum id and a params string. The
 * companion creates, drops and recreates the table for the database helper's lifecycle callbacks.
 * Instance methods insert raw JSON, delete matching rows, and query: query parses the stored JSON
 * and maps its inner "data" object to ForumListItemInfo with Gson. Each operation reuses the
 * current handle if it is open and otherwise asks the helper for a writable one, so calls after
 * closeDb still work. insert and delete synchronize on a shared lock, but query does not.
 */
package com.xiaomi.bbs.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.text.TextUtils
import com.google.gson.Gson
import com.xiaomi.bbs.model.ForumListItemInfo
import com.xiaomi.bbs.util.LogUtil
import org.json.JSONObject

class BbsPostDbAdapter2(context: Context) {
    private val tag = BbsPostDbAdapter2::class.java.simpleName

    private val dbHelper: BbsDbHelper = BbsDbHelper(context)
    private var database: SQLiteDatabase? = null

    private val gson: Gson by lazy {
        Gson()
    }

    companion object {
        private val tableName = "bbs_post_table"
        private val columns = arrayOf(COLUMN.FORUM_ID, COLUMN.DATA, COLUMN.PARAMS)
        /**
         * Holds column name and type pairs, which createTable reads two entries at a time.
         */
        private val columnDefinitions = arrayOf(COLUMN.FORUM_ID, " TEXT ", COLUMN.DATA, " TEXT ", COLUMN.PARAMS, " TEXT ")

        @JvmStatic
        fun createTable(db: SQLiteDatabase) {
            var sql = "CREATE TABLE $tableName("
            var i = 0
            // The loop steps by two: i=0 appends "fid  TEXT ", i=2 appends ",data  TEXT " and i=4
            // appends ",params  TEXT ", giving three columns; an unpaired trailing entry would be
            // skipped.
            while (i < columnDefinitions.size - 1) {
                if (i != 0) {
                    sql += ","
                }
                sql += columnDefinitions[i] + " " + columnDefinitions[i + 1]
                i += 2
            }
            sql += ");"
            db.execSQL(sql)
        }

        @JvmStatic
        fun dropTable(db: SQLiteDatabase) {
            db.execSQL("DROP TABLE IF EXISTS $tableName")
        }

        @JvmStatic
        fun upgradeTable(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            // Any version increase discards all cached rows instead of migrating them.
            if (oldVersion < newVersion){
                dropTable(db)
                createTable(db)
            }
        }

        object COLUMN {
            val FORUM_ID = "fid"
            val DATA = "data"
            val PARAMS = "params"
        }
    }

    private val lock = Any()
    fun closeDb() {
        if (database != null) {
            database!!.close()
        }
    }

    fun query(fid: String, params: String): ForumListItemInfo? {
        // Reuses the open handle; otherwise it asks the helper for a writable database.
        database = if (database != null && database!!.isOpen) database else dbHelper.writableDatabase
        var data: String? = null
        try {
            val sql = "select ${COLUMN.DATA} from $tableName where ${COLUMN.FORUM_ID} = ? and ${COLUMN.PARAMS} = ?"
            val cursor: Cursor = database!!.rawQuery(sql, arrayOf(fid, params))
            try {
                // Reads only the first matching row, so rows duplicated by repeated inserts are
                // ignored.
                if (cursor.moveToFirst()) {
                    data = cursor?.getString(cursor.getColumnIndex(COLUMN.DATA))
                }
            } finally {
                cursor.close()
            }
        } catch (e: Exception) {
            LogUtil.d(tag, "query exception: ${e.toString()}")
        }

        var dataObj: JSONObject? = null
        try {
            // When no row matched, data is null and the JSONObject constructor throws; the catch
            // leaves dataObj null, so the method returns null.
            val dataJsonObject = JSONObject(data)
            val code = dataJsonObject.optInt("code")
            // A payload whose code is 0 yields a result, and so does one with no code, because
            // optInt defaults to 0.
            if (code == 0) {
                dataObj = dataJsonObject.optJSONObject("data")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return if (dataObj != null) gson.fromJson(dataObj.toString(), ForumListItemInfo::class.java) else null
    }

    fun insert(fid: String, params: String, data: String) {
        val values = ContentValues()
        values.put(COLUMN.FORUM_ID, fid)
        values.put(COLUMN.PARAMS, params)
        values.put(COLUMN.DATA, data)
        synchronized(lock) {
            database = if (database != null && database!!.isOpen) database else dbHelper.writableDatabase
            val id: Long?
            try {
                // The row is appended without replacing any existing one, so the same fid and
                // params pair can be stored more than once.
                id = database?.insert(tableName, null, values)
                LogUtil.e(tag, "insert $id")
            } catch (e: Exception) {
                LogUtil.e(tag, e)
            }
        }
    }

    fun delete(fid: String, params: String): Boolean {
        var isSuccess = false
        // An empty fid skips the delete and returns false, while an empty params is still used as
        // a match value.
        if (!TextUtils.isEmpty(fid)) {
            val whereValues = arrayOf(COLUMN.FORUM_ID, COLUMN.PARAMS)
            // Builds "(fid=?) AND (params=?)", and execSQL binds fid and params to the
            // placeholders in that order.
            val whereCase = buildWhereClause(whereValues)
            val sql = "DELETE FROM $tableName WHERE $whereCase"
            synchronized(lock) {
                database = if (database != null && database!!.isOpen) database else dbHelper.writableDatabase
                try {
                    database?.execSQL(sql, arrayOf<Any>(fid, params))
                    LogUtil.e(tag, "tag $params delete success")
                    // Set to true even when no row matched, because execSQL does not report how
                    // many rows it affected.
                    isSuccess = true
                } catch (e:SQLiteException){
                    LogUtil.e(tag, "error stack trace: $e")
                }
            }
        }
        return isSuccess
    }

    // Joins "(column=?)" conditions with AND; values are bound separately
    private fun buildWhereClause(whereValues: Array<String>): String {
        val sb = StringBuffer()
        for (i in whereValues.indices) {
            sb.append(String.format("(%s=?)", whereValues[i]))
            if (i != whereValues.size - 1) {
                sb.append(" AND ")
            }
        }
        return sb.toString()
    }
}
