/*
 * Keeps a process-wide cache of activation info for two SIM slots and tells registered listeners
 * when it changes. The receiver, registered once through register, turns status or SIM-state
 * broadcasts into an Event plus extras. updateActivateInfo then refreshes the slot through
 * ActivateManager on an AsyncTask background thread. Back on the main thread,
 * dispatchActivateStatusChangedEvent writes the event data into the cached Bundle and calls every
 * listener. The static getters read the cache and only log an error if no refresh has happened
 * yet.
 */
package com.xiaomi.accountsdk.activate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReferenceArray;

public class ActivateStatusReceiver extends BroadcastReceiver {
    private static final String TAG = "ActivateStatusReceiver";

    /**
     * One slot each for SIM indices 0 and 1. Starting with empty Bundles keeps the getters from
     * hitting null before the first refresh: until then isSimInserted reads false and
     * getActivateStatus reads 1.
     */
    private static final AtomicReferenceArray<Bundle> sActivateInfos
            = new AtomicReferenceArray<Bundle>(new Bundle[] {new Bundle(), new Bundle()});
    /**
     * Becomes true after the first refresh of any slot, whether or not data came back, and is
     * never reset. The getters use it only for logging.
     */
    private static volatile AtomicBoolean mUpdateFlag = new AtomicBoolean(false);
    private static ArrayList<ActivateStatusListener> sListeners = new ArrayList<ActivateStatusListener>();
    private static ActivateStatusReceiver sInstance = null;

    /**
     * Refresh with no event. A simIndex of -1 refreshes and dispatches both slots; because the
     * event is EVENT_NONE, only notify time -1 and method 0 are written into the cached Bundles.
     */
    public static void updateActivateInfo(Context context, int simIndex) {
        updateActivateInfo(context, simIndex, Event.EVENT_NONE, 0, 0,  -1, -1);
    }

    private static void updateActivateInfo(final Context context, final int simIndex,
            final Event event, final int activateFeatures,
            final int activateMethod, final int errorCode, final long notifyTimeStamp) {
        // The blocking fetches run in doInBackground. Dispatch waits for onPostExecute, so
        // listeners are called on the main thread after the cache has been filled.
        new AsyncTask<Void, Void, Bundle[]>() {
            @Override
            public Bundle[] doInBackground(Void... params) {
                Bundle[] activateInfos = new Bundle[2];
                if (simIndex != -1) {
                    internalUpdateActivateInfo(context, simIndex);
                } else {
                    internalUpdateActivateInfo(context, 0);
                    internalUpdateActivateInfo(context, 1);
                }
                return activateInfos;
            }

            @Override
            public void onPostExecute(Bundle[] result) {
                if (simIndex != -1) {
                    dispatchActivateStatusChangedEvent(simIndex, event, activateFeatures, activateMethod,
                            errorCode, notifyTimeStamp);
                } else {
                    dispatchActivateStatusChangedEvent(0, event, activateFeatures, activateMethod,
                            errorCode, notifyTimeStamp);
                    dispatchActivateStatusChangedEvent(1, event, activateFeatures, activateMethod,
                            errorCode, notifyTimeStamp);
                }
            }
        }.execute();
    }

    /**
     * Changes the cached Bundle in place, so listeners see the fresh service data plus this
     * event's extras. Feature indices are written only for the three activation events and the
     * error code only for EVENT_UNACTIVATED. Notify time and method are written on every call, so
     * EVENT_INSERTED, for example, still sets the time to -1.
     */
    private static void dispatchActivateStatusChangedEvent(int simIndex, Event event,
            int activateFeatures, int activateMethod, int errorCode, long notifyTimeStamp) {
        Bundle currentInfo = sActivateInfos.get(simIndex);
        if (currentInfo != null) {
            switch (event) {
                case EVENT_UNACTIVATED:
                case EVENT_ACTIVATING:
                case EVENT_ACTIVATED:
                    currentInfo.putInt("extra_activate_feature_indices", activateFeatures);
                    break;
                default:
                    break;
            }
            if (event == Event.EVENT_UNACTIVATED) {
                currentInfo.putInt("extra_activate_err_code", errorCode);
            }
            currentInfo.putLong("extra_activate_notify_time", notifyTimeStamp);
            currentInfo.putInt("extra_activate_method", activateMethod);

            for (ActivateStatusListener listener : sListeners) {
                listener.onActivateStatusChanged(simIndex, event, currentInfo);
            }
        }
    }

    /**
     * A null result still replaces the slot with a new empty Bundle, which drops any earlier data
     * for that SIM.
     */
    private static void internalUpdateActivateInfo(Context context, int simIndex) {
        Bundle activateInfo = ActivateManager
                .get(context.getApplicationContext())
                .blockingGetActivateInfo(simIndex);
        if (activateInfo == null) {
            Log.w(TAG, "Updating activate info with empty value");
            sActivateInfos.set(simIndex, new Bundle());
            mUpdateFlag.compareAndSet(false, true);
        } else {
            Log.v(TAG, "Updating activate info for sim " + simIndex
                    + " inserted=" +activateInfo.getBoolean("sim_inserted")
                    + " status=" + activateInfo.getInt("activate_status", -1));
            sActivateInfos.set(simIndex, activateInfo);
            mUpdateFlag.compareAndSet(false, true);
        }
    }

    /**
     * Registers one shared instance for both actions. Later calls, even with another context, are
     * ignored until unregister clears the instance.
     */
    public static void register(Context context) {
        if (sInstance == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.xiaomi.action.ACTIVATE_STATUS_CHANGED");
            filter.addAction("com.xiaomi.action.MICLOUD_SIM_STATE_CHANGED");

            sInstance = new ActivateStatusReceiver();
            context.registerReceiver(sInstance, filter);
        }
    }

    public static void unregister(Context context) {
        if (sInstance != null) {
            context.unregisterReceiver(sInstance);
            sInstance = null;
        }
    }

    /**
     * Duplicates are detected by equals, so each listener is called once per event.
     */
    public static void addListener(ActivateStatusListener listener) {
        if (!sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    public static void removeListener(ActivateStatusListener listener) {
        sListeners.remove(listener);
    }

    /**
     * Returns the live cached Bundle, which later dispatches keep changing in place.
     */
    public static Bundle getActivateInfo(int simIndex) {
        if (!mUpdateFlag.get()) {
            Log.e(TAG, "activateInfo not update yet");
        }
        return sActivateInfos.get(simIndex);
    }

    public static boolean isSimInserted(int simIndex) {
        if (!mUpdateFlag.get()) {
            Log.e(TAG, "activateInfo not update yet");
        }
        return sActivateInfos.get(simIndex).getBoolean("sim_inserted");
    }

    public static int getActivateStatus(int simIndex) {
        if (!mUpdateFlag.get()) {
            Log.e(TAG, "activateInfo not update yet");
        }
        return sActivateInfos.get(simIndex).getInt("activate_status", 1);
    }

    /**
     * Example: ACTIVATE_STATUS_CHANGED with sim index 1 and status 2 gives EVENT_ACTIVATING and a
     * refresh of slot 1. A status other than 1, 2 or 3 leaves EVENT_NONE but still triggers the
     * refresh. A missing index stays -1, and nothing happens.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        int simIndex = -1;
        int activateFeatures = 0;
        int errorCode = -1;
        long notifyTimeStamp = -1;
        Event event = Event.EVENT_NONE;
        int activateMethod = 0;
        if ("com.xiaomi.action.MICLOUD_SIM_STATE_CHANGED".equals(action)) {
            simIndex = intent.getIntExtra("extra_sim_index", -1);
            boolean inserted = intent.getBooleanExtra("extra_sim_inserted", false);
            event = inserted ? Event.EVENT_INSERTED : Event.EVENT_REMOVED;
        } else if ("com.xiaomi.action.ACTIVATE_STATUS_CHANGED".equals(action)) {
            simIndex = intent.getIntExtra("extra_sim_index", -1);
            int status = intent.getIntExtra("extra_activate_status", -1);
            activateFeatures = intent.getIntExtra("extra_activate_feature_indices",
                    0);
            errorCode = intent.getIntExtra("extra_activate_err_code", -1);
            notifyTimeStamp = intent.getLongExtra("extra_activate_notify_time", -1);
            activateMethod = intent.getIntExtra("extra_activate_method", 0);
            switch (status) {
                case 3:
                    event = Event.EVENT_ACTIVATED;
                    break;

                case 2:
                    event = Event.EVENT_ACTIVATING;
                    break;

                case 1:
                    event = Event.EVENT_UNACTIVATED;
                    break;

                default:
                    break;
            }
        } else {
            Log.e(TAG, "Unknown action " + action);
        }

        // Only indices 0 and 1 fit the cache. An index of 2, for example, is logged and reset to
        // -1, so no refresh runs.
        if (simIndex != -1 && (simIndex < 0 || simIndex >= sActivateInfos.length())) {
            Log.w(TAG, "Ignoring unknown sim index " + simIndex);
            simIndex = -1;
        }

        // trigger an async update first
        if (simIndex != -1) {
            updateActivateInfo(context, simIndex, event, activateFeatures, activateMethod,
                    errorCode, notifyTimeStamp);
        }
    }

    public enum Event {
        EVENT_NONE,
        EVENT_INSERTED,
        EVENT_REMOVED,
        EVENT_UNACTIVATED,
        EVENT_ACTIVATING,
        EVENT_ACTIVATED,
    }

    public interface ActivateStatusListener {
        void onActivateStatusChanged(int simIndex, Event event, Bundle extra);
    }
}
