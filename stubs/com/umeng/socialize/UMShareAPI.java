/*
 * Stand-in for the Umeng share SDK's UMShareAPI (not served by any registry): it keeps every share
 * that was asked of it, in order, for the app (and tests) to read back.
 */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UMShareAPI {
    private static UMShareAPI sInstance;
    private final List<ShareAction> shared = new ArrayList<>();

    public static synchronized UMShareAPI get(Context context) {
        if (sInstance == null) {
            sInstance = new UMShareAPI();
        }
        return sInstance;
    }

    synchronized void record(ShareAction action) {
        shared.add(action);
    }

    /** What was shared so far, oldest first. */
    public synchronized List<ShareAction> getShared() {
        return Collections.unmodifiableList(new ArrayList<>(shared));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
