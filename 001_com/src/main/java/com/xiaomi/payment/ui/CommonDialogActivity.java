/*
 * Sizes the activity's window like a dialog and keeps its height wrapping the content. The
 * activity follows the orientation of the activity behind it and closes with no transition
 * animation.
 */
package com.xiaomi.payment.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;

import com.xiaomi.payment.base.BaseActivity;
import com.xiaomi.payment.data.Client;
import com.xiaomi.payment.data.PaymentUtils;

public class CommonDialogActivity extends BaseActivity {

	private static final float RATIO = 0.68f;
	
    @Override
    protected void handleCreate(Bundle savedInstanceState) {
        super.handleCreate(savedInstanceState);

        WindowManager.LayoutParams wl = getWindow().getAttributes();
        if (PaymentUtils.isPad()) {
            // On a pad, a 1600x2560 display gives min 1600, and (int)(1600*0.68) is 1088 pixels
            // wide.
            wl.width = (int)(Math.min(Client.DISPLAY_WIDTH, Client.DISPLAY_HEIGHT) * RATIO);
        } else {
            // On other devices the window spans the full shorter side, such as 1080 on a 1080x1920
            // display.
            wl.width = Math.min(Client.DISPLAY_WIDTH, Client.DISPLAY_HEIGHT);
        }
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;

    }
    
    @Override
    protected void setOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
    }
    
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }
}
