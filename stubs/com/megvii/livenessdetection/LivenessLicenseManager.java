/* Stand-in for the liveness SDK's (Megvii) licence store. It holds no licence: every check refuses. */
package com.megvii.livenessdetection;

import android.content.Context;

public class LivenessLicenseManager {
    public LivenessLicenseManager(Context context) {
    }

    /** Seconds the cached licence is still valid; 0, none. */
    public long checkCachedLicense() {
        return 0;
    }
}
