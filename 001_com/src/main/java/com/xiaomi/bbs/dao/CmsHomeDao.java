/*
 * Caches home-page JSON in a SQLite table with two text columns, one for list data and one for
 * header data. insert and insertHeader each add a row that fills only one of those columns.
 * getCmsHomeList and getHomeList parse the list column, and getHeader parses the header column.
 * Every read and write holds BbsDbHelper.LOCK and closes the database at the end. The readers walk
 * all rows in ascending _id order and keep the last row that parses, so the newest matching row
 * decides the result.
 */
package com.xiaomi.bbs.dao;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

import com.google.gson.Gson;
import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.activity.main.tabfragment.home.HomeBean;
import com.xiaomi.bbs.db.BbsDbHelper;
import com.xiaomi.bbs.model.CmsApiManager;
import com.xiaomi.bbs.model.HomePageHeaderEntity;
import com.xiaomi.bbs.util.DbUtil;
import com.xiaomi.bbs.util.LogUtil;

import org.json.JSONObject;

public class CmsHomeDao {

    private static final String TAG = CmsHomeDao.class.getSimpleName();

    private static CmsHomeDao sInstance;
    private static final String TABLE_NAME = "cms_home";

    /**
     * _id is not in COLUMNS, but every query here sorts by it to visit rows in insertion order.
     */
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_DATA = "_data";
    private static final int COLUMN_DATA_INDEX = 1;

    private static final String COLUMN_HEADER_DATA = "_header_data";
    private static final int COLUMN_HEADER_DATA_INDEX = 2;

    public static final Uri CONTENT_URI = Uri.parse("content://com.xiaomi.bbs.dao.CmsHomeDao/uri");

    //  表结构：列名与类型交替
    private static final String[] COLUMNS = new String[]{
        COLUMN_DATA, "TEXT",
            COLUMN_HEADER_DATA, "TEXT"
    };

    /**
     * _data is at position 1 here, which is why the list readers call getString(1).
     */
    private static final String[] PROJECTION = new String[]{
            COLUMN_ID,
            COLUMN_DATA
    };

    /**
     * _header_data is at position 1 here, which is why getHeader calls getString(1).
     */
    private static final String[] HEADER_PROJECTION = new String[]{
            COLUMN_ID,
            COLUMN_HEADER_DATA
    };

    private SQLiteOpenHelper dbHelper;

    public CmsHomeDao() {
        dbHelper = new BbsDbHelper(BbsApp.getContext());
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized CmsHomeDao getInstance(){
        if(sInstance == null){
            sInstance = new CmsHomeDao();
        }
        return sInstance;
    }

    public void createTable(SQLiteDatabase db) {
        DbUtil.createTable(db, TABLE_NAME, COLUMNS);
    }

    /**
     * A version rise drops and recreates the table, discarding both cached list data and header
     * data.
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
     * When needClear is true, the delete and the insert commit together, so readers never see an
     * empty table between them. The delete removes header rows as well. Only SQLException is
     * caught; a null data makes bindString throw IllegalArgumentException, which reaches the
     * caller after the finally block rolls back and closes the database.
     */
    public void insert(String data, boolean needClear) {
        synchronized (BbsDbHelper.LOCK) {
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getWritableDatabase();
                // The statement is compiled before the transaction begins and is bound just once.
                SQLiteStatement insert = db.compileStatement("insert into " + TABLE_NAME + "(" + COLUMN_DATA + ") values(?)");
                db.beginTransaction();
                if(needClear){
                    db.delete(TABLE_NAME,null,null);
                }
                insert.bindString(1, data);
                insert.executeInsert();
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                LogUtil.e(TAG, "couldn't insert into CmsHome " + e);
            } finally {
                // The transaction is ended before the database is closed; if
                // setTransactionSuccessful was skipped, endTransaction rolls the changes back.
                if (db != null) {
                    if (db.inTransaction()) {
                        db.endTransaction();
                    }
                    if (db.isOpen()) {
                        db.close();
                    }
                }
            }
        }
    }

    /**
     * header info
     * @param data
     */
    public void insertHeader(String data){
        // Header rows are never cleared here; each call adds one more row, and getHeader returns
        // the parse of the newest.
        synchronized (BbsDbHelper.LOCK){
            SQLiteDatabase db=null;
            try {
                db=dbHelper.getWritableDatabase();
                SQLiteStatement insert=db.compileStatement("insert into " + TABLE_NAME + "(" + COLUMN_HEADER_DATA + ")"+"values(?)");
                db.beginTransaction();
                insert.bindString(1,data);
                insert.executeInsert();
                db.setTransactionSuccessful();

            }catch (SQLException e){
                LogUtil.e(TAG, "couldn't insert header info into CmsHome " + e);
            }finally {
                if (db != null) {
                    if (db.inTransaction()) {
                        db.endTransaction();
                    }
                    if (db.isOpen()) {
                        db.close();
                    }
                }
            }
        }
    }

    /**
     * Rows whose _data is null, such as header rows, are skipped. Each non-null row is parsed and
     * replaces the previous result, so the newest list row wins. Returns null when no list row
     * exists.
     */
    public CmsApiManager.CmsListInfoResult getCmsHomeList(){
        synchronized (BbsDbHelper.LOCK){
            Cursor cursor = null;
            CmsApiManager.CmsListInfoResult result = null;
            SQLiteDatabase db = null;
            try{
                db = dbHelper.getWritableDatabase();
                cursor = db.query(TABLE_NAME, PROJECTION, null, null,
                        null, null, COLUMN_ID);
                if (cursor != null && cursor.moveToFirst()){
                    do{
                        String jsonCms = cursor.getString(1);

                        if(jsonCms!=null){
                            result = CmsApiManager.analyzeCmsListAllInfo(jsonCms);
                        }
                    }while (cursor.moveToNext());
                }
            }catch (SQLException e){
                LogUtil.e(TAG, "couldn't get CmsHome " + e);
            }finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                if (db != null && db.isOpen()) {
                    db.close();
                }
            }
            return result;
        }
    }

    /**
     * Same row walk as getCmsHomeList, but Gson maps the JSON straight into HomeBean.DataBody. A
     * Gson parse error is not an SQLException, so it reaches the caller after the finally block
     * closes the cursor and database.
     */
    public HomeBean.DataBody getHomeList(){
        synchronized (BbsDbHelper.LOCK){
            Cursor cursor = null;
            HomeBean.DataBody result = null;
            SQLiteDatabase db = null;
            try{
                db = dbHelper.getWritableDatabase();
                cursor = db.query(TABLE_NAME, PROJECTION, null, null,
                        null, null, COLUMN_ID);
                if (cursor != null && cursor.moveToFirst()){
                    do{
                        String jsonCms = cursor.getString(1);

                        if(jsonCms!=null){//返回了HomeBean.DataBody
                            result = (new Gson()).fromJson(jsonCms,HomeBean.DataBody.class);
                        }
                    }while (cursor.moveToNext());
                }
            }catch (SQLException e){
                LogUtil.e(TAG, "couldn't get CmsHome " + e);
            }finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                if (db != null && db.isOpen()) {
                    db.close();
                }
            }
            return result;
        }
    }

    /**
     * Each header row must hold a JSON object whose "data" member is parsed into
     * HomePageHeaderEntity. Every exception is caught; a row without a "data" object makes value
     * null and throws NullPointerException, which ends the loop and returns the result from
     * earlier rows, or null.
     */
    public HomePageHeaderEntity getHeader(){
        synchronized (BbsDbHelper.LOCK){
            Cursor cursor = null;
            HomePageHeaderEntity result = null;
            SQLiteDatabase db = null;
            Gson gson = new Gson();
            try{
                db = dbHelper.getWritableDatabase();
                cursor = db.query(TABLE_NAME, HEADER_PROJECTION, null, null,
                        null, null, COLUMN_ID);

                if (cursor != null && cursor.moveToFirst()){
                    do{
                        String json = cursor.getString(1);
                        if(null!=json){//返回了HomePageHeaderEntity
                            JSONObject jsonObject = new JSONObject(json);
                            JSONObject value = jsonObject.optJSONObject("data");
                            result = gson.fromJson(value.toString(), HomePageHeaderEntity.class);
                        }
                    }while (cursor.moveToNext());
                }
            }catch (Exception e){
                e.printStackTrace();
                LogUtil.e(TAG, "couldn't get header CmsHome " + e);
            }finally {
                if (null!=cursor&&!cursor.isClosed()){
                    cursor.close();
                }
                if (db != null && db.isOpen()){
                    db.close();
                }
            }
            return result;
        }
    }
    
}
