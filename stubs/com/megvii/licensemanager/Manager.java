/* Stand-in for the liveness SDK's (Megvii) licence server client. The server can't be reached: no licence is taken. */
package com.megvii.licensemanager;

import com.megvii.livenessdetection.LivenessLicenseManager;

public class Manager {
    public Manager(android.content.Context context) {
    }

    public void registerLicenseManager(LivenessLicenseManager licenseManager) {
    }

    public String takeLicenseFromNetwork(String uuid) {
        return null;
    }
}
