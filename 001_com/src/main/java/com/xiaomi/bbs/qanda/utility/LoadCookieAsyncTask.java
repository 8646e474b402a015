/*
 * Runs BbsAccountManager's getAccountCookie on a background thread and returns its value as the
 * task result; the passed Activities go unused.
 */
package com.xiaomi.bbs.qanda.utility;

import android.app.Activity;
import android.os.AsyncTask;

import com.xiaomi.bbs.business.feedback.utils.BbsAccountManager;

public class LoadCookieAsyncTask extends AsyncTask<Activity, Void, Object> {

    @Override
    protected Object doInBackground(Activity... activities) {
        return BbsAccountManager.getInstance().getAccountCookie();
    }

}
