/*
 * Entry activity that ignores the launching intent's contents, always accepting it with a fixed
 * entry id and name.
 */
package com.xiaomi.payment;

import android.content.Intent;

public class MiliCenterEntryActivity extends CommonEntryActivity {

    @Override
    protected boolean parseIntent(Intent intent) {
        mEntryId = "mibi.milicenter";
        return true;
    }

    @Override
    protected String getEntryName() {
        return "MiliCenterEntry";
    }
}
