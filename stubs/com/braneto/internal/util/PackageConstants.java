/*
 * Stand-in for the phone system framework's PackageConstants, which can't be had here: it keeps
 * the application that the framework's own classes use.
 */
package com.braneto.internal.util;

import android.app.Application;

public class PackageConstants {
    public static Application sApplication;

    public static void setCurrentApplication(Application application) {
        sApplication = application;
    }
}
