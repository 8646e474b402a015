package com.xiaomi.accountsdk.activate;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * The app's way to the device's SIM activation service: each request binds the service and
 * answers through a future (ActivateSdkHelper does the work).
 */
public class ActivateManager {
    private static final String TAG = "ActivateManager";

    /** The answer of a request to the activation service. */
    public interface ActivateManagerFuture<V> {
        /**
         * Waits with no time limit, so it must not run on the main thread.
         */
        V getResult() throws IOException, OperationCancelledException, CloudServiceFailureException;

        /**
         * Same as getResult, but gives up after the timeout.
         */
        V getResult(long timeout, TimeUnit unit)
                throws IOException, OperationCancelledException, CloudServiceFailureException;
    }

    private final ActivateSdkHelper mHelper;

    private ActivateManager(Context context) {
        mHelper = new ActivateSdkHelper(context);
    }

    /**
     * Each call builds a new manager and helper; no instance is shared.
     */
    public static ActivateManager get(Context context) {
        return new ActivateManager(context);
    }

    /**
     * Activates the SIM: the service texts the carrier and answers the phone number
     * ("activate_phone") and the SIM's hashed id ("activate_hashed_sim_id"). The number and the
     * receiver are the caller's own; the service finds both itself.
     */
    public ActivateManagerFuture<Bundle> blockingActivateSim(int simIndex, int activateMethod, String phone,
            boolean userConfirmedSmsSending, String completeReceiver, int activateFeatures) {
        return mHelper.activateSim(simIndex, activateMethod, activateFeatures, userConfirmedSmsSending);
    }

    /**
     * The SIM's activation info ("sim_inserted", "activate_status"), waiting for the service; null
     * when the service can't answer. Not on the main thread.
     */
    public Bundle blockingGetActivateInfo(int simIndex) {
        try {
            // This waits with no timeout until the service answers.
            return mHelper.getActivateInfo(simIndex).getResult();
        } catch (IOException e) {
            // Every failure is logged and ends in the null return below.
            Log.w(TAG, "getActivateInfo", e);
        } catch (OperationCancelledException e) {
            Log.w(TAG, "getActivateInfo", e);
        } catch (CloudServiceFailureException e) {
            Log.w(TAG, "getActivateInfo", e);
        }
        return null;
    }
}
