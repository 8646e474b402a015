package com.xiaomi.bbs.activity.photoPicker;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

/**
 * The device's media store for the photo picker's tests: the images a test adds, in one table,
 * queried as the media provider does (the selection in parentheses, so a GROUP BY can close it).
 */
public class TestMediaStore extends ContentProvider {
    private SQLiteDatabase db;

    /** Registers the store under the "media" authority and returns it, empty. */
    static TestMediaStore install() {
        // Robolectric builds the provider, runs its onCreate and registers it under this
        // authority, so content-resolver queries for that authority reach the returned instance.
        return Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
    }

    /** Adds an image at path in the album bucketName; returns its path. */
    String add(String bucketName, String path) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DATA, path);
        // The bucket id is the album name's hash as a string, so every image added under the same
        // name lands in the same bucket.
        v.put(MediaStore.Images.Media.BUCKET_ID, String.valueOf(bucketName.hashCode()));
        v.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, bucketName);
        // The insertion time in milliseconds, so ordering by date_modified puts later adds later,
        // except for two adds in the same millisecond.
        v.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis());
        db.insert("images", null, v);
        return path;
    }

    @Override
    public boolean onCreate() {
        // An in-memory database: each installed store starts with an empty images table.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, bucket_id TEXT,"
                + " bucket_display_name TEXT, date_modified INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The projection must not be null, because String.join throws on it. The sort order is
        // appended as given. Selection arguments are bound by rawQuery to the selection's
        // placeholders.
        String sql = "SELECT " + String.join(", ", projection) + " FROM images"
                + (selection == null ? "" : " WHERE (" + selection + ")")
                + (sortOrder == null ? "" : " ORDER BY " + sortOrder);
        return db.rawQuery(sql, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // The same type is returned for every uri.
        return "image/*";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserts, deletes and updates through the resolver change nothing; images go in only
        // through add.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
