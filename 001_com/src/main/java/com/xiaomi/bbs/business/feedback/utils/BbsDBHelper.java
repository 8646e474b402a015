/*
 * SQLite helper for forum.db with two tables of identical columns, forum_recommend and post_topic,
 * each keyed by an autoincrement _id with every ForumRecommendInfo field stored as TEXT. A fresh
 * install runs createTables. An upgrade from below version 2 replays the create and add-column
 * statements one at a time, letting each fail on its own so existing rows survive. Only an
 * exception other than SQLException leads to both tables being dropped and recreated empty.
 */
package com.xiaomi.bbs.business.feedback.utils;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.xiaomi.bbs.business.feedback.detail.ForumRecommendInfo;

public class BbsDBHelper extends SQLiteOpenHelper {
    public static final String sDataBaseName = "forum.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored version; onUpgrade
     * only has a branch for versions below 2, so a higher version needs its own branch.
     */
    public static final int sDataBaseVersion = 2;
    public static final String FORUM_RECOMMEND_TABLE = "forum_recommend";
    public static final String POST_TOPIC_TABLE = "post_topic";
    /**
     * Already includes STATUS, TOPIC_DRAFT and LIKES, so a fresh install never needs the ALTER
     * statements, and during an upgrade they fail with duplicate-column errors whenever this
     * create succeeded.
     */
    public static final String CREATE_FORUM_RECOMMEND_TABLE = "CREATE TABLE " + FORUM_RECOMMEND_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + ForumRecommendInfo.ID + " TEXT,"
            + ForumRecommendInfo.TITLE + " TEXT,"
            + ForumRecommendInfo.REPLY + " TEXT,"
            + ForumRecommendInfo.VIEWS + " TEXT,"
            + ForumRecommendInfo.REPLIES + " TEXT,"
            + ForumRecommendInfo.LIKES + " TEXT,"
            + ForumRecommendInfo.VOTERS + " TEXT,"
            + ForumRecommendInfo.LAST_POST + " TEXT,"
            + ForumRecommendInfo.URL + " TEXT,"
            + ForumRecommendInfo.DATELINE + " TEXT,"
            + ForumRecommendInfo.ATTACHMENT + " TEXT,"
            + ForumRecommendInfo.DISPLAY_ORDER + " TEXT,"
            + ForumRecommendInfo.FROM_CLIENT + " TEXT,"
            + ForumRecommendInfo.USER + " TEXT,"
            + ForumRecommendInfo.FORUM + " TEXT,"
            + ForumRecommendInfo.FIRST_POST + " TEXT,"
            + ForumRecommendInfo.STAMP + " TEXT,"
            + ForumRecommendInfo.AD_TYPE + " TEXT,"
            + ForumRecommendInfo.FID + " TEXT,"
            + ForumRecommendInfo.STATUS + " TEXT,"
            + ForumRecommendInfo.TOPIC_DRAFT + " TEXT);";
    /**
     * Makes ForumRecommendInfo.ID unique in forum_recommend only, while post_topic accepts
     * repeated ids; onUpgrade runs this statement only through createTables after a drop.
     */
    public static final String CREATE_UNIQUE_INDEX = "CREATE UNIQUE INDEX unique_index_ID ON " + FORUM_RECOMMEND_TABLE + "(" + ForumRecommendInfo.ID + ")";
    public static final String ADD_STATUS_TO_FORUM_RECOMMEND_TABLE = "ALTER TABLE " + FORUM_RECOMMEND_TABLE + " ADD COLUMN " + ForumRecommendInfo.STATUS + " TEXT;";
    public static final String ADD_TOPIC_DRAFT_TO_FORUM_RECOMMEND_TABLE = "ALTER TABLE " + FORUM_RECOMMEND_TABLE + " ADD COLUMN " + ForumRecommendInfo.TOPIC_DRAFT + " TEXT;";
    public static final String ADD_LIKES_TO_FORUM_RECOMMEND_TABLE = "ALTER TABLE " + FORUM_RECOMMEND_TABLE + " ADD COLUMN " + ForumRecommendInfo.LIKES + " TEXT;";
    public static final String DROP_FORUM_RECOMMEND_TABLE = "DROP TABLE IF EXISTS " + FORUM_RECOMMEND_TABLE + ";";

    public static final String CREATE_POST_TOPIC_TABLE = "CREATE TABLE " + POST_TOPIC_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + ForumRecommendInfo.ID + " TEXT,"
            + ForumRecommendInfo.TITLE + " TEXT,"
            + ForumRecommendInfo.REPLY + " TEXT,"
            + ForumRecommendInfo.VIEWS + " TEXT,"
            + ForumRecommendInfo.REPLIES + " TEXT,"
            + ForumRecommendInfo.LIKES + " TEXT,"
            + ForumRecommendInfo.VOTERS + " TEXT,"
            + ForumRecommendInfo.LAST_POST + " TEXT,"
            + ForumRecommendInfo.URL + " TEXT,"
            + ForumRecommendInfo.DATELINE + " TEXT,"
            + ForumRecommendInfo.ATTACHMENT + " TEXT,"
            + ForumRecommendInfo.DISPLAY_ORDER + " TEXT,"
            + ForumRecommendInfo.FROM_CLIENT + " TEXT,"
            + ForumRecommendInfo.USER + " TEXT,"
            + ForumRecommendInfo.FORUM + " TEXT,"
            + ForumRecommendInfo.FIRST_POST + " TEXT,"
            + ForumRecommendInfo.STAMP + " TEXT,"
            + ForumRecommendInfo.AD_TYPE + " TEXT,"
            + ForumRecommendInfo.FID + " TEXT,"
            + ForumRecommendInfo.STATUS + " TEXT,"
            + ForumRecommendInfo.TOPIC_DRAFT + " TEXT);";
    public static final String ADD_AD_INFO_TO_POST_TOPIC_TABLE = "ALTER TABLE " + POST_TOPIC_TABLE + " ADD COLUMN " + ForumRecommendInfo.LIKES + " TEXT;";
    public static final String ADD_LIKES_TO_POST_TOPIC_TABLE = "ALTER TABLE " + POST_TOPIC_TABLE + " ADD COLUMN " + ForumRecommendInfo.LIKES + " TEXT;";
    public static final String DROP_POST_TOPIC_TABLE = "DROP TABLE IF EXISTS " + POST_TOPIC_TABLE + ";";

    public BbsDBHelper(Context context) {
        super(context, sDataBaseName, null, sDataBaseVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    /**
     * The unique index is created after forum_recommend because it needs that table to exist.
     */
    private void createTables(SQLiteDatabase db) {
        db.execSQL(CREATE_FORUM_RECOMMEND_TABLE);
        db.execSQL(CREATE_UNIQUE_INDEX);
        db.execSQL(CREATE_POST_TOPIC_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each statement throws if its table or column already exists; such a throw is logged and
        // skipped so the remaining statements still run and existing rows are kept.
        if (oldVersion < 2) {
            // Creates come before the column additions, so a version-1 database missing a table
            // gets it with all columns, and the later additions for it fail and are only logged.
            try {
                execIgnoringFailure(db, CREATE_FORUM_RECOMMEND_TABLE);
                execIgnoringFailure(db, ADD_STATUS_TO_FORUM_RECOMMEND_TABLE);
                execIgnoringFailure(db, ADD_TOPIC_DRAFT_TO_FORUM_RECOMMEND_TABLE);
                execIgnoringFailure(db, CREATE_POST_TOPIC_TABLE);
                execIgnoringFailure(db, ADD_LIKES_TO_FORUM_RECOMMEND_TABLE);
                execIgnoringFailure(db, ADD_AD_INFO_TO_POST_TOPIC_TABLE);
                execIgnoringFailure(db, ADD_LIKES_TO_POST_TOPIC_TABLE);
            } catch (Exception e) {
                //升级失败，只能drop掉整个表
                dropTables(db);
                createTables(db);
                Log.e(getClass().getSimpleName(), e.toString());
            }
        }
    }

    /**
     * Logs and swallows SQLException so the next statement still runs; other exception types
     * propagate to onUpgrade's outer catch.
     */
    private void execIgnoringFailure(SQLiteDatabase db, String sql) {
        try {
            db.execSQL(sql);
        } catch (SQLException e) {
            Log.e(getClass().getSimpleName(), e.toString());
        }
    }

    /**
     * IF EXISTS lets both drops run whether or not each table is present.
     */
    private void dropTables(SQLiteDatabase db) {
        db.execSQL(DROP_FORUM_RECOMMEND_TABLE);
        db.execSQL(DROP_POST_TOPIC_TABLE);
    }
}
