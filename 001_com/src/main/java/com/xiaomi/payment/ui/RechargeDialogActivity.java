/*
 * Patternable dialog-style activity that sizes its window from the shorter display side and keeps
 * the height wrapping its content. It follows the orientation of the activity behind it and closes
 * without a transition animation.
 */
package com.xiaomi.payment.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;

import com.xiaomi.payment.base.BaseActivity;
import com.xiaomi.payment.data.Client;
import com.xiaomi.payment.data.PaymentUtils;
import com.xiaomi.payment.ui.decorator.Patternable;

public class RechargeDialogActivity extends BaseActivity implements Patternable {

    /**
     * An instance field rather than a constant, but nothing in this class changes it after
     * construction.
     */
    private float ratio = 0.68f;

    @Override
    protected void handleCreate(Bundle savedInstanceState) {
        super.handleCreate(savedInstanceState);

        WindowManager.LayoutParams wl = getWindow().getAttributes();
        if (PaymentUtils.isPad()) {
            // An 800x1280 pad gives min 800, and (int)(800*0.68) is 544 pixels wide.
            wl.width = (int)(Math.min(Client.DISPLAY_WIDTH, Client.DISPLAY_HEIGHT) * ratio);
        } else {
            // On other devices the window spans the full shorter side, such as 720 on a 720x1280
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
