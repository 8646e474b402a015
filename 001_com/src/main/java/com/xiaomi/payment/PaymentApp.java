/*
 * Holds the process-wide application context, set by the first activity or service that calls
 * init, which also registers the application and initializes Client. getContext returns null until
 * an init call has run.
 */
package com.xiaomi.payment;

import android.app.Activity;
import android.app.Service;
import android.content.Context;

import com.braneto.internal.util.PackageConstants;
import com.xiaomi.payment.data.Client;

public class PaymentApp {
    private static Context sContext;

    public synchronized static void init(Activity activity) {
        // The null check turns later init calls into no-ops, and synchronized stops two concurrent
        // first calls from both initializing.
        if (sContext == null) {
            sContext = activity.getApplicationContext();
            PackageConstants.setCurrentApplication(activity.getApplication());

            Client.init(sContext);
        }
    }

    public synchronized static void init(Service service) {
        if (sContext == null) {
            sContext = service.getApplicationContext();
            PackageConstants.setCurrentApplication(service.getApplication());

            Client.init(sContext);
        }
    }

    public static Context getContext() {
        return sContext;
    }
}
