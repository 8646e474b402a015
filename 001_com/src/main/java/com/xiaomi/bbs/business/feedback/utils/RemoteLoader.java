package com.xiaomi.bbs.business.feedback.utils;

import android.content.Context;
import android.content.Loader;

import com.android.volley.VolleyError;

/**
 * A loader whose data comes from the server: onRemoteLoad sends the request, and its answer,
 * parsed by parseContent, is delivered (null when the request failed).
 */
public abstract class RemoteLoader<T> extends Loader<Object> {
    private boolean needRequest;
    /**
     * The last data delivered, given again when the loader starts again.
     */
    protected Object mResult;

    public RemoteLoader(Context context) {
        super(context);
    }

    /**
     * The next start goes to the server even when a result is at hand.
     */
    public void setNeedRequest() {
        needRequest = true;
    }

    @Override
    protected void onStartLoading() {
        // A cached result is delivered at once, before any refresh this start sends.
        if (mResult != null) {
            deliverResult(mResult);
        }
        // The flag is cleared before the request, so one setNeedRequest causes one request.
        if (needRequest || mResult == null) {
            needRequest = false;
            onRemoteLoad();
        }
    }

    @Override
    protected void onForceLoad() {
        // A forced load always goes to the server and leaves needRequest as it was.
        onRemoteLoad();
    }

    public abstract void onRemoteLoad();

    protected abstract Object parseContent(T content);

    protected void onSuccessResponse(T response) {
        deliver(parseContent(response));
    }

    protected void onFailureResponse(VolleyError error) {
        // Failure delivers null and clears mResult, so the next start asks the server again.
        deliver(null);
    }

    protected void deliver(Object data) {
        mResult = data;
        deliverResult(data);
    }
}
