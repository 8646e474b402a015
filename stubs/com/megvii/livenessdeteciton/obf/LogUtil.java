/* Stand-in for the liveness SDK's (Megvii) internal log helper: writes to android.util.Log. */
package com.megvii.livenessdeteciton.obf;

import android.util.Log;

public class LogUtil {
    public static void error(String message) {
        Log.e("Liveness", message);
    }
}
