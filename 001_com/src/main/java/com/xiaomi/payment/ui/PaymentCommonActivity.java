/*
 * Window sizing shared by PaymentActivity, which extends this class. On a pad the width is 68% of
 * the shorter display side, otherwise the full shorter side, and the height wraps the content. The
 * activity follows the orientation of the activity behind it.
 */
package com.xiaomi.payment.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;

import com.xiaomi.payment.base.BaseActivity;
import com.xiaomi.payment.data.Client;
import com.xiaomi.payment.data.PaymentUtils;

public class PaymentCommonActivity extends BaseActivity {
	private static final float RATIO = 0.68f;
	
    @Override
    protected void handleCreate(Bundle savedInstanceState) {
        super.handleCreate(savedInstanceState);
        
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        if (PaymentUtils.isPad()) {
            // A 1200x1920 pad gives min 1200, and (int)(1200*0.68) is 816 pixels wide.
            wl.width = (int)(Math.min(Client.DISPLAY_WIDTH, Client.DISPLAY_HEIGHT) * RATIO);
        } else {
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
        // Passing zero for both animations after finish closes the screen with no transition.
        overridePendingTransition(0, 0);
    }
}
