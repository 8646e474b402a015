/*
 * Singleton that fetches the main-tab settings on a network AsyncTask and hands the JSON text to
 * the bound MainFragmentConfigHelper. bindCfgHelper must be called before exe, since onPostExecute
 * uses mCfg.
 */
package com.xiaomi.bbs.fragment;

import android.os.AsyncTask;

import com.xiaomi.bbs.request.Request;
import com.xiaomi.bbs.util.AsyncTaskUtils;

public class MainFragmentConfigSyncer {

    private MainFragmentConfigHelper mCfg;

    public static MainFragmentConfigSyncer getInstance() {
        return MainFragmentConfigSyncer.SingletonHolder.STANCE;
    }

    /**
     * The holder class creates the instance on the first getInstance call.
     */
    private static final class SingletonHolder {
        private static MainFragmentConfigSyncer STANCE = new MainFragmentConfigSyncer();
    }

    public MainFragmentConfigSyncer bindCfgHelper(MainFragmentConfigHelper helper) {
        mCfg = helper;
        return this;
    }

    public void exe() {
        AsyncTaskUtils.exeNetWorkTask(new TabSyncerTask(), new Void[0]);
    }

    private class TabSyncerTask extends AsyncTask<Void,Void,String> {

        @Override
        protected String doInBackground(Void... params) {
            Request request = new Request("http://api.forum.example/bbsapp/setting/maintabs/v/5");
            request.setHttpMethod("POST");
            int status = request.getStatus();
            // Only status 0 reads the JSON; any other status sends null to updateConfig.
            if (status == 0) {
                return request.requestJSON().toString();
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            mCfg.updateConfig(result);
        }
    }
}
