package com.xiaomi.passport.utils;

/**
 * Runs one task when a permission is held, another when it is refused: checkAndRun asks for it
 * (through the actor) when it isn't held yet, and the activity hands the answer back through
 * onRequestPermissionsResult.
 */
public class RuntimePermissionHelper {

    private final Runnable mIfGranted;
    private final Runnable mIfDenied;
    private final RuntimePermissionActor mActor;

    private RuntimePermissionHelper(Builder builder) {
        mIfGranted = builder.mIfGranted;
        mIfDenied = builder.mIfDenied;
        mActor = builder.mActor;
    }

    /**
     * When held, the granted task runs at once with no callback. When not held, the answer comes
     * through onRequestPermissionsResult, or the explain dialog's cancel runs the denied task.
     */
    public void checkAndRun() {
        if (mActor.isGranted()) {
            mIfGranted.run();
        } else {
            mActor.request(mIfDenied);
        }
    }

    /** False when the answer is for another request. */
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != mActor.getRequestCode()) {
            return false;
        }
        // An empty result, as from an interrupted request, counts as refused; every entry must be
        // granted.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == android.content.pm.PackageManager.PERMISSION_GRANTED;
        }
        (granted ? mIfGranted : mIfDenied).run();
        return true;
    }

    public static final class Builder {
        private Runnable mIfGranted;
        private Runnable mIfDenied;
        private RuntimePermissionActor mActor;

        public Builder runnableIfGranted(Runnable runnable) {
            mIfGranted = runnable;
            return this;
        }

        public Builder runnableIfDenied(Runnable runnable) {
            mIfDenied = runnable;
            return this;
        }

        public Builder actor(RuntimePermissionActor actor) {
            mActor = actor;
            return this;
        }

        /**
         * Both tasks and the actor are needed, since checkAndRun and the answer use them without a
         * null check.
         */
        public RuntimePermissionHelper build() {
            return new RuntimePermissionHelper(this);
        }
    }
}
