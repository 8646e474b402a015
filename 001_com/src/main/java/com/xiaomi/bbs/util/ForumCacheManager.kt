/*
 * Caches forum list responses in a SQLite table keyed by forum id and request params, and exposes
 * the cache as a Kotlin property delegate. Reading the delegated property runs query, which loads
 * the stored JSON and decodes it with Gson into a DataHolder. Assigning the property runs save,
 * which encodes the holder's data and replaces the matching row. Each access reopens the writable
 * database if it is closed and closes it afterwards. createTable, dropTable and upgradeTable work
 * on a database passed in by the caller.
 */
package com.xiaomi.bbs.util

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.google.gson.Gson
import com.xiaomi.bbs.BbsApp
import com.xiaomi.bbs.db.BbsDbHelper
import com.xiaomi.bbs.model.ForumListItemInfo
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * ForumList的返回数据的缓存
 * gson就是简单的data序列化工具而已，本质还是用SQLite缓存的。
 * 使用属性委托实现
 */
class ForumCacheManager(val fid: String, val params: String, val context: Context = BbsApp.getContext()) : ReadWriteProperty<Any?, DataHolder> {

    object COLUMN{
        val FORUM_ID = "fid"
        val DATA = "data"
        val PARAMS = "params"
    }

    private val tableName = "forum_table"
    var mDBHelper = BbsDbHelper(context)
    private var db: SQLiteDatabase? = mDBHelper.getWritableDatabase()
    private val gson by lazy { Gson() }

    private val columnNames = arrayOf(COLUMN.FORUM_ID, COLUMN.DATA, COLUMN.PARAMS)
    /**
     * Names and types alternate: each even index holds a column name and the odd index after it
     * holds that column's type.
     */
    private val createColumns = arrayOf(COLUMN.FORUM_ID, " TEXT ", COLUMN.DATA, " TEXT ", COLUMN.PARAMS, " TEXT ")

    fun createTable(db: SQLiteDatabase) {
        var createTableSql: String = "CREATE TABLE " + tableName + "("
        // The loop visits the pairs at indices 0, 2 and 4 and builds "CREATE TABLE forum_table(fid
        // TEXT ,data  TEXT ,params  TEXT );".
        for (i in 0..createColumns.size - 2 step 2) {
            if (i != 0) {
                createTableSql += ","
            }
            createTableSql += (createColumns[i] + " " + createColumns[i + 1])
        }
        createTableSql += ");"
        db.execSQL(createTableSql)
    }

    fun dropTable(db: SQLiteDatabase) {
        db.execSQL("DROP TABLE IF EXISTS " + tableName)
    }

    fun upgradeTable(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Any version increase drops every cached row, because the table is recreated empty.
        if (oldVersion < newVersion) {
            dropTable(db)
            createTable(db)
        }
    }

    override fun getValue(thisRef: Any?, property: KProperty<*>): DataHolder = query(fid, params)

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: DataHolder) = save(value)

    private fun query(forumId: String, params: String): DataHolder {
        db = if (db != null && db?.isOpen!!) db else mDBHelper.writableDatabase
        val sql: String = "select " + COLUMN.DATA + " from " + tableName + " where " + COLUMN.FORUM_ID + " = ? and " + COLUMN.PARAMS+ " = ?"
        val cursor = db?.rawQuery(sql, arrayOf(forumId, params))
        var json: String ?= null
        cursor?.apply {
            // Only the first matching row is read; save keeps a single row for each forum id and
            // params pair.
            if (cursor.moveToFirst()) {
                json = cursor.getString(0)
            }
            cursor.close()
        }
        // Closing and nulling the handle makes the next query or save open a fresh one.
        db?.close()
        db = null
        // If no row matched, json stays null and Gson returns null for a null string. The holder
        // then carries null data instead of throwing.
        return DataHolder(forumId, params,
                gson.fromJson(json, ForumListItemInfo::class.java))
    }

    /**
     * Removes older rows with the same forum id and params, then inserts a new row, so query
     * reads the latest data.
     */
    private fun save(holder: DataHolder) {
        db = if (db != null && db?.isOpen!!) db else mDBHelper.writableDatabase
        if (db != null && !db?.isOpen!!) {
            db = mDBHelper.writableDatabase
        }
        var contentValues = ContentValues()
        contentValues.put(COLUMN.FORUM_ID, holder.forumId)
        contentValues.put(COLUMN.PARAMS, holder.params)
        contentValues.put(COLUMN.DATA, gson.toJson(holder.data))
        db?.delete(tableName, COLUMN.FORUM_ID + " = ? and " + COLUMN.PARAMS + " = ?", arrayOf(holder.forumId, holder.params))
        db?.insert(tableName, null, contentValues)
        // The handle is closed but not nulled, so the next call sees isOpen as false and reopens
        // it.
        db?.close()
    }
}
