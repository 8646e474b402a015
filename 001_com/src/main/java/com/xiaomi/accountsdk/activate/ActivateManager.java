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
        V getResult() throws IOException, OperationCancelledException, CloudServiceFailureException;

        V getResult(long timeout, TimeUnit unit)
                throws IOException, OperationCancelledException, CloudServiceFailureException;
    }

    private final ActivateSdkHelper mHelper;

    private ActivateManager(Context context) {
        mHelper = new ActivateSdkHelper(context);
    }

    public static ActivateManager get(Context context) {
        return new ActivateManager(context);
    }

    /**
     * The SIM's activation info ("sim_inserted", "activate_status"), waiting for the service; null
     * when the service can't answer. Not on the main thread.
     */
    public Bundle blockingGetActivateInfo(int simIndex) {
        try {
            return mHelper.getActivateInfo(simIndex).getResult();
        } catch (IOException e) {
            Log.w(TAG, "getActivateInfo", e);
        } catch (OperationCancelledException e) {
            Log.w(TAG, "getActivateInfo", e);
        } catch (CloudServiceFailureException e) {
            Log.w(TAG, "getActivateInfo", e);
        }
        return null;
    }
}
