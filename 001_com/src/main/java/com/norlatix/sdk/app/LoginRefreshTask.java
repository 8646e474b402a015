/*
 * Delayed task that hides the activity's loading indicator once a login page has finished loading.
 */
package com.norlatix.sdk.app;

class LoginRefreshTask implements Runnable {

    final NorlatixWebViewClient client;

    LoginRefreshTask(NorlatixWebViewClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        client.activity.hideLoading();
    }
}
