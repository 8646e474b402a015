/*
 * Decides whether a caller's task can run at once or must first pass a phone-state permission
 * check. The constructor builds a RuntimePermissionActor that describes the request and its
 * explain dialog, then a RuntimePermissionHelper that is given that actor and the same task for
 * both the granted and the denied outcome. run() consults a HashedDeviceIdUtil on each call. The
 * hosting Activity must forward its permission results through onRequestPermissionsResult so the
 * helper can finish a pending check.
 */
package com.xiaomi.passport.utils;

import android.Manifest;
import android.app.Activity;

import com.xiaomi.accountsdk.account.XMPassportSettings;
import com.xiaomi.accountsdk.hasheddeviceidlib.HashedDeviceIdUtil;
import com.xiaomi.passport.R;

/**
 * Runs a task that needs the device id. If the device already has a historical hashed
 * deviceId ({@link HashedDeviceIdUtil#hasHistoricalHashedDeviceId}), the task runs directly;
 * otherwise the phone state permission is checked (and requested if needed) first.
 */

public class DeviceIdRunnableWrapper {
    final private RuntimePermissionHelper permissionHelper;
    final private Runnable runnable;

    private static final String READ_PRIVILEGED_PHONE_STATE = "android.permission.READ_PRIVILEGED_PHONE_STATE";

    public static final class Builder {
        private Runnable runnable;

        /**
         * Stays 0 if the builder never sets it, and is handed to the actor as the code to match in
         * the permission callback.
         */
        private int requestCode;

        private Activity activity;

        public Builder runnable(Runnable val) {
            runnable = val;
            return this;
        }

        public Builder requestCode(int val) {
            requestCode = val;
            return this;
        }

        public Builder activity(Activity val) {
            activity = val;
            return this;
        }

        public DeviceIdRunnableWrapper build() {
            return new DeviceIdRunnableWrapper(this);
        }
    }

    private DeviceIdRunnableWrapper(Builder builder) {
        runnable = builder.runnable;

        RuntimePermissionActor actor = new RuntimePermissionActor.Builder()
                .requestedPermission(Manifest.permission.READ_PHONE_STATE)
                .requestedPermissionPrivileged(READ_PRIVILEGED_PHONE_STATE)
                .activity(builder.activity)
                .requestCode(builder.requestCode)
                .explainDialogTitle(R.string.passport_imei_permission_denied_title)
                .explainDialogMessage(R.string.passport_imei_permission_denied_message)
                .explainDialogOkText(android.R.string.ok)
                .explainDialogCancelText(android.R.string.cancel).build();

        // Both outcomes get the caller's task, so it still runs after a denial; only the timing
        // changes, since it waits for the permission flow.
        permissionHelper = new RuntimePermissionHelper.Builder()
                .runnableIfDenied(nonNullRunnable())
                .runnableIfGranted(nonNullRunnable())
                .actor(actor).build();
    }

    /**
     * Meant to be called from the Activity's permission callback; the helper's boolean is returned
     * unchanged.
     */
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        return permissionHelper().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // Permission is only checked when there is no historical hashed deviceId
    public void run() {
        // A new HashedDeviceIdUtil is created from the application context on every call, and no
        // permission is requested when it reports a historical hashed id.
        if (hashedDeviceIdUtil().hasHistoricalHashedDeviceId()) {
            nonNullRunnable().run();
        } else {
            permissionHelper().checkAndRun();
        }
    }

    /**
     * Package-private and non-final, so code in the same package can override it.
     */
    HashedDeviceIdUtil hashedDeviceIdUtil() {
        return new HashedDeviceIdUtil(XMPassportSettings.getApplicationContext());
    }

    /**
     * Replaces a missing task with a no-op so the helper and run() never get null; each call
     * builds a fresh no-op instance.
     */
    Runnable nonNullRunnable() {
        return runnable != null ? runnable : new Runnable() {
            public void run() {
            }
        };
    }

    RuntimePermissionHelper permissionHelper() {
        return permissionHelper;
    }
}
