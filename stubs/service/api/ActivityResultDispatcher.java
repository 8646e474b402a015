/*
 * Stand-in for the hybrid bridge's service API (outside code): hands the hosting activity's
 * results to the features' registered callbacks.
 */
package service.api;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class ActivityResultDispatcher {
    private final List<ActivityResultCallback> mCallbacks = new ArrayList<ActivityResultCallback>();

    public void register(ActivityResultCallback callback) {
        mCallbacks.add(callback);
    }

    public void unregister(ActivityResultCallback callback) {
        mCallbacks.remove(callback);
    }

    public void dispatch(int requestCode, int resultCode, Intent data) {
        for (ActivityResultCallback callback : new ArrayList<ActivityResultCallback>(mCallbacks)) {
            callback.onActivityResult(requestCode, resultCode, data);
        }
    }
}
