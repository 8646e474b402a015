/*
 * Stand-in for the Umeng share SDK's WBShareCallBackActivity (not served by any registry): the
 * activity that Weibo's answer comes back to; this stand-in has nothing to hand on and closes.
 */
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
