/*
 * Three overloads share checkPermission and differ only in who sends the request and so receives
 * the answer: an activity, a support fragment or a platform fragment.
 */
package com.xiaomi.bbs.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Runtime permissions: whether one is held, and asking for it when it is not. A true answer from
 * checkAndRequestPermission means the request was sent (a false one, that it is held); the result comes back to the activity's
 * or fragment's onRequestPermissionsResult with the given request code.
 */
public class PermissionUtil {

    public static boolean checkPermission(Context context, String permission) {
        // Before Android M permissions are granted at install, so the answer is true and
        // checkSelfPermission, which needs API 23, is never called.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean checkAndRequestPermission(Activity activity, String permission, int requestCode) {
        if (checkPermission(activity, permission)) {
            return false;
        }
        activity.requestPermissions(new String[]{permission}, requestCode);
        return true;
    }

    public static boolean checkAndRequestPermission(android.support.v4.app.Fragment fragment,
            String permission, int requestCode) {
        // The fragment must be attached, since the check goes through its activity.
        if (checkPermission(fragment.getActivity(), permission)) {
            return false;
        }
        // Asked through the fragment, so the answer reaches the fragment's own
        // onRequestPermissionsResult.
        fragment.requestPermissions(new String[]{permission}, requestCode);
        return true;
    }

    public static boolean checkAndRequestPermission(android.app.Fragment fragment, String permission,
            int requestCode) {
        if (checkPermission(fragment.getActivity(), permission)) {
            return false;
        }
        fragment.requestPermissions(new String[]{permission}, requestCode);
        return true;
    }
}
