/*
 * Stand-in for the hybrid SDK's permission manager (outside code). There is no permission dialog
 * here: a permission the app does not hold counts as refused, and the cancel listener is told.
 */
package com.norlatix.sdk.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

public class PermissionManager {
    public interface OnPermissionCancelListener {
        void OnCancel();
    }

    /** True when the app holds the permission; else the listener hears of the refusal. */
    public static boolean checkPermission(Activity activity, String permission,
            OnPermissionCancelListener cancelListener) {
        if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        cancelListener.OnCancel();
        return false;
    }
}
