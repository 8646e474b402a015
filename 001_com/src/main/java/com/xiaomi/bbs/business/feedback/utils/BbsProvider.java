/*
 * Exposes two SQLite tables, forum_recommend and post_topic, through content URIs resolved by the
 * shared uriMatcher. onCreate fills the matcher and builds the database helper, so every other
 * method relies on it having run. query, insert, update, delete and bulkInsert each switch on the
 * match code, and only the forum_recommend and post_topic codes reach a table. Writes notify
 * observers of the table URI and of the request URI, which refreshes cursors that queryWithBuilder
 * registered on those URIs. The single-row methods log exceptions and return null or 0, while
 * bulkInsert lets them propagate after sending its notifications.
 */
package com.xiaomi.bbs.business.feedback.utils;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;

public class BbsProvider extends ContentProvider {
    private static final String LOG_TAG = "BbsProvider";
    /**
     * Static, so every instance of the provider shares one matcher; paths are added to it in
     * onCreate, not here.
     */
    private static final UriMatcher uriMatcher;
    public static final String sAuthority = "com.xiaomi.bbs.provider";
    /**
     * Match codes run from 4 to 26. Only CODE_FORUM_RECOMMEND and CODE_POST_TOPIC have cases in
     * the data methods; the other codes match a path but then fall out of every switch.
     */
    private static final int CODE_POST = 4;
    private static final int CODE_POST_ID = 5;
    private static final int CODE_PRIVATE_CONVERSATION = 6;
    private static final int CODE_PRIVATE_CONVERSATION_ID = 7;
    private static final int CODE_PUBLIC_MESSAGE = 8;
    private static final int CODE_PUBLIC_MESSAGE_ID = 9;
    private static final int CODE_NOTIFICATION = 10;
    private static final int CODE_NOTIFICATION_ID = 11;
    private static final int CODE_BASE_MSG = 12;
    private static final int CODE_COMMON_MSG = 13;
    private static final int CODE_MY_FORUM = 14;
    private static final int CODE_MY_LIKE = 15;
    private static final int CODE_MY_FAVORITE = 16;
    private static final int CODE_MY_POST = 17;
    private static final int CODE_CHECK_TODAY_RANK = 18;
    private static final int CODE_CHECK_TOTAL_RANK = 19;
    private static final int CODE_INDEX_SLIDE = 20;
    private static final int CODE_TAB_LIST = 21;
    private static final int CODE_INDEX_RECOMMEND = 22;
    private static final int CODE_FORUM_RECOMMEND = 23;
    private static final int CODE_FORUM_HEAD = 24;
    private static final int CODE_FORUM_STICKY = 25;
    private static final int CODE_POST_TOPIC = 26;
    public static final Uri sPostUri = Uri.parse("content://com.xiaomi.bbs.provider/post");
    /**
     * The base_msg and common_msg URIs have no table case of their own. bulkInsert notifies them
     * after every batch it handles.
     */
    public static final Uri sBaseMsgUri = Uri.parse("content://com.xiaomi.bbs.provider/base_msg");
    public static final Uri sCommonMsgUri = Uri.parse("content://com.xiaomi.bbs.provider/common_msg");
    public static final Uri sForumRecommendUri = Uri.parse("content://com.xiaomi.bbs.provider/forum_recommend");
    public static final Uri sForumStickyUri = Uri.parse("content://com.xiaomi.bbs.provider/forum_sticky");
    public static final Uri sPostTopicUri = Uri.parse("content://com.xiaomi.bbs.provider/post_topic");
    private SQLiteOpenHelper dbHelper;

    static {
        // -1 is the code returned for unmatched URIs, and no case in the switches uses it, so
        // unknown paths do nothing.
        uriMatcher = new UriMatcher(-1);
    }

    @Override
    public boolean onCreate() {
        uriMatcher.addURI("com.xiaomi.bbs.provider", "post", CODE_POST);
        uriMatcher.addURI("com.xiaomi.bbs.provider", "post/#", CODE_POST_ID);
        uriMatcher.addURI("com.xiaomi.bbs.provider", "private_conversation", CODE_PRIVATE_CONVERSATION);
        uriMatcher.addURI("com.xiaomi.bbs.provider", "private_conversation/#", CODE_PRIVATE_CONVERSATION_ID);
        uriMatcher.addURI("com.xiaomi.bbs.provider", "public_message", CODE_PUBLIC_MESSAGE);
        uriMatcher.addURI("com.xiaomi.bbs.provider", "public_message/#", CODE_PUBLIC_MESSAGE_ID);
        uriMatcher.addURI("com.xiaomi.bbs.provider", "notification", CODE_NOTIFICATION);
        uriMatcher.addURI("com.xiaomi.bbs.provider", "notification/#", CODE_NOTIFICATION_ID);
        uriMatcher.addURI("com.xiaomi.bbs.provider", "base_msg", CODE_BASE_MSG);
        uriMatcher.addURI("com.xiaomi.bbs.provider", "common_msg", CODE_COMMON_MSG);
        uriMatcher.addURI("com.xiaomi.bbs.provider", "my_forum", CODE_MY_FORUM);
        uriMatcher.addURI("com.xiaomi.bbs.provider", "my_like", CODE_MY_LIKE);
        uriMatcher.addURI("com.xiaomi.bbs.provider", "my_favorite", CODE_MY_FAVORITE);
        uriMatcher.addURI("com.xiaomi.bbs.provider", "my_post", CODE_MY_POST);
        uriMatcher.addURI("com.xiaomi.bbs.provider", "check_today_rank", CODE_CHECK_TODAY_RANK);
        uriMatcher.addURI("com.xiaomi.bbs.provider", "check_total_rank", CODE_CHECK_TOTAL_RANK);
        uriMatcher.addURI("com.xiaomi.bbs.provider", "index_slide", CODE_INDEX_SLIDE);
        uriMatcher.addURI("com.xiaomi.bbs.provider", "tab_list", CODE_TAB_LIST);
        uriMatcher.addURI("com.xiaomi.bbs.provider", "index_recommend", CODE_INDEX_RECOMMEND);
        uriMatcher.addURI("com.xiaomi.bbs.provider", "forum_recommend", CODE_FORUM_RECOMMEND);
        uriMatcher.addURI("com.xiaomi.bbs.provider", "forum_head", CODE_FORUM_HEAD);
        uriMatcher.addURI("com.xiaomi.bbs.provider", "forum_sticky", CODE_FORUM_STICKY);
        uriMatcher.addURI("com.xiaomi.bbs.provider", "post_topic", CODE_POST_TOPIC);
        // The helper opens the database lazily, on the first getReadableDatabase or
        // getWritableDatabase call in the data methods.
        dbHelper = new BbsDBHelper(getContext());
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            Cursor cursor;
            // Only the two table codes return a cursor. Any other code leaves the switch and
            // reaches the final return null.
            switch (uriMatcher.match(uri)) {
                case CODE_FORUM_RECOMMEND:
                    String forumRecommendTable = "forum_recommend";
                    cursor = queryWithBuilder(db, queryBuilder, forumRecommendTable, uri, projection,
                            selection, selectionArgs, sortOrder);
                    return cursor;
                case CODE_POST_TOPIC:
                    String postTopicTable = "post_topic";
                    cursor = queryWithBuilder(db, queryBuilder, postTopicTable, uri, projection,
                            selection, selectionArgs, sortOrder);
                    return cursor;
            }

        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage());
        }

        // The caller gets null for an unmatched URI and also for any exception while opening or
        // querying the database.
        return null;
    }

    /**
     * Builds a SELECT from the table name, projection, selection and sort order, with no GROUP BY,
     * HAVING or LIMIT. It runs the statement raw, so selectionArgs bind the "?" placeholders in
     * selection in order.
     */
    private Cursor queryWithBuilder(SQLiteDatabase db, SQLiteQueryBuilder queryBuilder,
                                    String tableName, Uri uri,
                                    String[] projection, String selection, String[] selectionArgs,
                                    String sortOrder) {
        queryBuilder.setTables(tableName);
        String sql = queryBuilder.buildQuery(projection, selection, null, null, sortOrder, null);
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        // The cursor watches the request URI. A later notifyChange on sForumRecommendUri or
        // sPostTopicUri reaches a cursor from the same path, so the cursor reports that its data
        // changed.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        try {
            Uri msgUri = null;
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentResolver resolver = getContext().getContentResolver();
            switch (uriMatcher.match(uri)) {
                case CODE_FORUM_RECOMMEND:

                    String forumRecommendTable = "forum_recommend";
                    // replace is INSERT OR REPLACE, so a row that clashes with an existing unique
                    // key overwrites it instead of failing. It returns the new row id, or -1 on
                    // error.
                    long lastForumRecommendId = db.replace(forumRecommendTable, null, values);
                    if (lastForumRecommendId > 0L) {
                        msgUri = ContentUris.withAppendedId(sForumRecommendUri, lastForumRecommendId);
                        resolver.notifyChange(sForumRecommendUri, null);
                    }
                    break;
                case CODE_POST_TOPIC:

                    String postTopicTable = "post_topic";
                    // Plain insert, unlike the replace above. A constraint clash returns -1, so
                    // the caller gets null and no table notification is sent.
                    long lastPostTopicId = db.insert(postTopicTable, null, values);
                    if (lastPostTopicId > 0L) {
                        msgUri = ContentUris.withAppendedId(sPostTopicUri, lastPostTopicId);
                        resolver.notifyChange(sPostTopicUri, null);
                    }
                    break;
                default:
                    break;
            }
            // Runs for every URI, including unmatched ones and failed inserts. For matched URIs,
            // this adds a second notification on top of the table one.
            resolver.notifyChange(uri, null);
            return msgUri;
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage());
        }
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            switch (uriMatcher.match(uri)) {
                case CODE_FORUM_RECOMMEND:
                    String forumRecommendTable = "forum_recommend";
                    // A null selection makes SQLiteDatabase.delete remove every row of the table
                    // and return that row count.
                    count = db.delete(forumRecommendTable, selection, selectionArgs);
                    break;
                case CODE_POST_TOPIC:
                    String postTopicTable = "post_topic";
                    count = db.delete(postTopicTable, selection, selectionArgs);
                    break;
            }
            // Observers of the request URI are told of a change even when the URI matched nothing
            // and count stays 0.
            getContext().getContentResolver().notifyChange(uri, null);
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage());
        }

        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        try {
            int count = 0;
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentResolver resolver = getContext().getContentResolver();
            switch (uriMatcher.match(uri)) {
                case CODE_FORUM_RECOMMEND:

                    String forumRecommendTable = "forum_recommend";
                    count = db.update(forumRecommendTable, values, selection, selectionArgs);
                    // The table URI is notified whether or not any row was updated.
                    resolver.notifyChange(sForumRecommendUri, null);
                    break;

                case CODE_POST_TOPIC:

                    String postTopicTable = "post_topic";
                    count = db.update(postTopicTable, values, selection, selectionArgs);
                    resolver.notifyChange(sPostTopicUri, null);
                    break;

                default:
                    break;
            }
            resolver.notifyChange(uri, null);
            return count;
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage());
        }
        return 0;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        // Delegates to ContentProvider, which runs each operation through this provider's insert,
        // update or delete one at a time. No transaction is added here.
        return super.applyBatch(operations);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int count = 0;

        Uri uriForBatchOperation = null;
        String tableForBatchOperation = "";
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentResolver resolver = getContext().getContentResolver();
        switch (uriMatcher.match(uri)) {
            case CODE_FORUM_RECOMMEND:
                tableForBatchOperation = "forum_recommend";
                uriForBatchOperation = sForumRecommendUri;
                break;

            case CODE_POST_TOPIC:
                tableForBatchOperation = "post_topic";
                uriForBatchOperation = sPostTopicUri;
                break;
            default:
                // Unmatched URIs go to the base implementation, which calls insert once per value.
                return super.bulkInsert(uri, values);
        }

        // One transaction covers the whole batch, so rows are written together instead of
        // committing once per insert.
        db.beginTransaction();
        try {
            for (ContentValues contentValues : values) {
                // A failed row returns -1 and is simply not counted. For example, three values
                // with one clash give a count of 2, and the other two rows still commit.
                long rowId = db.insert(tableForBatchOperation, null, contentValues);
                if (rowId > 0) ++count;
                // May commit the work so far and start a new transaction if another thread is
                // waiting on the database. Rows inserted earlier can therefore become visible
                // before the loop ends.
                db.yieldIfContendedSafely();
            }
            db.setTransactionSuccessful();

        } finally {
            // These calls sit in finally, so observers are notified even when an insert throws and
            // the batch rolls back.
            resolver.notifyChange(uriForBatchOperation, null);
            resolver.notifyChange(sBaseMsgUri, null);
            resolver.notifyChange(sCommonMsgUri, null);

            try {
                // endTransaction commits only if setTransactionSuccessful was reached, and rolls
                // back otherwise. An IllegalStateException from it is printed and not rethrown.
                db.endTransaction();
            } catch (IllegalStateException i) {
                i.printStackTrace();
            }
        }

        return count;
    }

    @Override
    public void shutdown() {
        // Closes the helper's database when the provider is shut down.
        dbHelper.close();
    }
}
