/*
 * Checks the scan history that StorageHelper keeps for the app context. recovery returns JSON text
 * holding a "data" array. The test expects that array to be empty at first, to list two saved
 * entries with the newest first, and to be empty again after clear.
 */
package com.xiaomi.bbs.plugin.zxing.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The scan history as HistoryFragment reads it: each result kept, the newest first, and cleared. */
@RunWith(RobolectricTestRunner.class)
public class StorageHelperTest {

    @Test
    public void resultsAreKeptNewestFirstAndCleared() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Robolectric gives each test a fresh application, so nothing is saved yet and the array
        // is empty.
        assertEquals(0, new JSONObject(StorageHelper.recovery(context)).getJSONArray("data").length());

        StorageHelper.save(context, "http://bbs.xiaomi.cn/t-101");
        StorageHelper.save(context, "Meet at the shop at 10");

        // The expected text writes each slash as \/, so this compares the exact serialized form,
        // not just the values: the second save comes first.
        assertEquals("{\"data\":[\"Meet at the shop at 10\",\"http:\\/\\/bbs.xiaomi.cn\\/t-101\"]}",
                StorageHelper.recovery(context));

        StorageHelper.clear(context);

        assertEquals(0, new JSONObject(StorageHelper.recovery(context)).getJSONArray("data").length());
    }
}
