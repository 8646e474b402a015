/*
 * Holds one permission request set up by its builder: the permission, an optional privileged
 * alternative, the activity, the request code and the string resources of an explanation dialog.
 * isGranted checks both permissions. request either asks the system at once or, when the platform
 * says a rationale is due, first shows the dialog. The dialog's confirm asks the system, and its
 * cancel hands control to the caller's runnable. The system's answer reaches the activity under
 * the request code, which getRequestCode exposes so the answer can be matched.
 */
package com.xiaomi.passport.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

/**
 * Asks the user for one permission from an activity (the system's privileged variant counts as
 * held too); before asking again after a refusal, a dialog explains why it is needed.
 */
public class RuntimePermissionActor {

    private final String mPermission;
    private final String mPrivilegedPermission;
    private final Activity mActivity;
    private final int mRequestCode;
    /**
     * These four are string resource ids, used only by request when a rationale is due.
     */
    private final int mExplainTitle;
    private final int mExplainMessage;
    private final int mExplainOk;
    private final int mExplainCancel;

    private RuntimePermissionActor(Builder builder) {
        mPermission = builder.mPermission;
        mPrivilegedPermission = builder.mPrivilegedPermission;
        mActivity = builder.mActivity;
        mRequestCode = builder.mRequestCode;
        mExplainTitle = builder.mExplainTitle;
        mExplainMessage = builder.mExplainMessage;
        mExplainOk = builder.mExplainOk;
        mExplainCancel = builder.mExplainCancel;
    }

    boolean isGranted() {
        // Either permission being granted is enough; the privileged one is checked only when it
        // was set.
        return mActivity.checkSelfPermission(mPermission) == PackageManager.PERMISSION_GRANTED
                || (mPrivilegedPermission != null && mActivity.checkSelfPermission(mPrivilegedPermission)
                        == PackageManager.PERMISSION_GRANTED);
    }

    int getRequestCode() {
        return mRequestCode;
    }

    /** Asks for the permission; after a refusal the dialog explains first, and its cancel runs ifCancelled. */
    void request(final Runnable ifCancelled) {
        // The platform returns false on the first ask and after the user chose not to be asked
        // again, so both cases go straight to the system prompt with no explanation.
        if (!mActivity.shouldShowRequestPermissionRationale(mPermission)) {
            // Only the ordinary permission is requested, never the privileged one.
            mActivity.requestPermissions(new String[] {mPermission}, mRequestCode);
            return;
        }
        new AlertDialog.Builder(mActivity)
                .setTitle(mExplainTitle)
                .setMessage(mExplainMessage)
                .setPositiveButton(mExplainOk, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mActivity.requestPermissions(new String[] {mPermission}, mRequestCode);
                    }
                })
                .setNegativeButton(mExplainCancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling requests nothing, so no result arrives under the request
                        // code; this runnable is the caller's only notice.
                        ifCancelled.run();
                    }
                })
                .show();
    }

    /**
     * build copies each value as it was set, so an unset permission stays null and an unset
     * resource id stays 0.
     */
    public static final class Builder {
        private String mPermission;
        private String mPrivilegedPermission;
        private Activity mActivity;
        private int mRequestCode;
        private int mExplainTitle;
        private int mExplainMessage;
        private int mExplainOk;
        private int mExplainCancel;

        public Builder requestedPermission(String permission) {
            mPermission = permission;
            return this;
        }

        /**
         * This is optional; when it is left null, isGranted checks only the requested permission.
         */
        public Builder requestedPermissionPrivileged(String permission) {
            mPrivilegedPermission = permission;
            return this;
        }

        public Builder activity(Activity activity) {
            mActivity = activity;
            return this;
        }

        public Builder requestCode(int requestCode) {
            mRequestCode = requestCode;
            return this;
        }

        public Builder explainDialogTitle(int resId) {
            mExplainTitle = resId;
            return this;
        }

        public Builder explainDialogMessage(int resId) {
            mExplainMessage = resId;
            return this;
        }

        public Builder explainDialogOkText(int resId) {
            mExplainOk = resId;
            return this;
        }

        public Builder explainDialogCancelText(int resId) {
            mExplainCancel = resId;
            return this;
        }

        public RuntimePermissionActor build() {
            return new RuntimePermissionActor(this);
        }
    }
}
