package com.xiaomi.bbs.util.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.Gson;
import com.xiaomi.bbs.model.BbsUserInfoDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The provider through which plug-ins read and hand back the signed-in user's details. */
@RunWith(RobolectricTestRunner.class)
public class BbsProviderTest {

    @Test
    public void userDetailsHandedInAreAnsweredToQueries() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = Uri.parse("content://pluginProvider");
        BbsUserInfoDetail detail = new BbsUserInfoDetail(new org.json.JSONObject("{\"base\":{\"username\":\"forum-fan\"}}"));
        ContentValues values = new ContentValues();
        values.put("name", "BbsUserInfoDetail");
        values.put("value", new GsonParceler(new Gson()).encode(detail));
        resolver.update(uri, values, null, null);

        // The query passes one-element null arrays and empty strings for projection, selection and
        // arguments, and the test reads only column 0 of the first row.
        Cursor cursor = resolver.query(uri, new String[1], "", new String[1], "");
        assertTrue(cursor.moveToFirst());
        BbsUserInfoDetail read = new GsonParceler(new Gson()).decode(cursor.getString(0));
        assertEquals("forum-fan", read.username);
    }
}
