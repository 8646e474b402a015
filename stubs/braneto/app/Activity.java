/*
 * Stand-in for the phone system framework's Activity (outside code): a plain Android activity that
 * also takes the framework's translucent status bar mode (0 off, 1 and 2 on, with dark or light
 * status bar text).
 */
package braneto.app;

import android.view.View;
import android.view.WindowManager;

public class Activity extends android.app.Activity {
    public void setTranslucentStatus(int mode) {
        if (mode == 0) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View decor = getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            decor.setSystemUiVisibility(mode == 2 ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

}
