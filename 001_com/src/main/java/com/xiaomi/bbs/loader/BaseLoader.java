/*
 * Drives one AsyncTaskLoader through its cycle. onStartLoading delivers any kept result and starts
 * a load when needed. loadInBackground runs the subclass's UpdateTask, which maps the request
 * status to a ResultStatus and saves good JSON to shared preferences. deliverResult keeps the
 * right result, tells the notifiable, and hands a shallow clone to the framework while started.
 * Saved JSON is read back only when a load fails before any result is kept.
 */
package com.xiaomi.bbs.loader;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.xiaomi.bbs.request.Request;
import com.xiaomi.bbs.util.LogUtil;

import org.json.JSONObject;

/**
 * Loads one result from the server in the background: the subclass's {@link UpdateTask} makes
 * the request, {@link #parseResult} turns the answer into the result. When the loader needs its
 * database and names a cache key, the last good answer is kept and shown first on the next start.
 * A {@link ProgressNotifiable} is told of start, stop, errors (with a retry) and the end.
 */
public abstract class BaseLoader<T extends BaseResult> extends AsyncTaskLoader<T> {
    private static final String TAG = "BaseLoader";
    /**
     * Shared-preferences file that holds the last good JSON per cache key for every loader, so
     * loaders with equal keys overwrite each other's entry.
     */
    private static final String CACHE_PREFS = "loader_cache";

    /**
     * Replaced only by an OK result, or by any result while none is kept yet; cleared on reset.
     */
    private T mResult;
    private boolean mNeedDatabase = true;
    private ProgressNotifiable mProgressNotifiable;

    public BaseLoader(Context context) {
        super(context);
    }

    public void setNeedDatabase(boolean needDatabase) {
        mNeedDatabase = needDatabase;
    }

    public void setProgressNotifiable(ProgressNotifiable notifiable) {
        mProgressNotifiable = notifiable;
    }

    protected abstract T parseResult(JSONObject jo, T result) throws Exception;

    protected abstract T getResultInstance();

    protected abstract String getCacheKey();

    protected abstract UpdateTask getUpdateTask();

    /** Loads again from the server, keeping what is shown until the answer comes. */
    public void reload() {
        // hasData tells the notifiable whether this is a refresh over shown data or a first load.
        if (mProgressNotifiable != null) {
            mProgressNotifiable.startLoading(hasData());
        }
        forceLoad();
    }

    private boolean hasData() {
        return mResult != null && !mResult.isEmpty();
    }

    @Override
    protected void onStartLoading() {
        if (mResult != null) {
            deliverResult(mResult);
        }
        // A load starts only when nothing is kept or the content was marked changed; otherwise
        // delivering the kept result is enough.
        if (mResult == null || takeContentChanged()) {
            if (mProgressNotifiable != null) {
                mProgressNotifiable.startLoading(hasData());
            }
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public T loadInBackground() {
        // Without the database no key is used, so the saved JSON is neither written nor read.
        String cacheKey = mNeedDatabase ? getCacheKey() : null;
        T result = getUpdateTask().run(cacheKey);
        if (result.getResultStatus() != BaseResult.ResultStatus.OK && mResult == null
                && !TextUtils.isEmpty(cacheKey)) {
            // The server can't be had: show the last good answer, if any.
            T cached = fromJson(readCache(cacheKey));
            if (cached != null) {
                // The saved data carries the failure status, so deliverResult still reports the
                // error and offers a retry while showing the old data.
                cached.setResultStatus(result.getResultStatus());
                return cached;
            }
        }
        return result;
    }

    @Override
    public void deliverResult(T data) {
        // After reset nothing is kept or delivered, so a background result that arrives late is
        // dropped.
        if (isReset()) {
            return;
        }
        // An error never replaces good data: with an OK list kept, a later NETWORK_ERROR leaves
        // mResult as it is. With nothing kept, even an error result is kept so there is something
        // to deliver.
        if (data != null && (data.getResultStatus() == BaseResult.ResultStatus.OK || mResult == null)) {
            mResult = data;
        }
        if (mProgressNotifiable != null && data != null) {
            mProgressNotifiable.stopLoading(hasData());
            if (data.getResultStatus() != BaseResult.ResultStatus.OK) {
                // The retry callback calls reload, which reports startLoading again and forces a
                // new load.
                mProgressNotifiable.onError(hasData(), data.getResultStatus(), new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        reload();
                        return true;
                    }
                });
            } else {
                mProgressNotifiable.onFinish();
            }
        }
        if (isStarted() && mResult != null) {
            @SuppressWarnings("unchecked")
            T out = (T) mResult.shallowClone();
            out.setResultStatus(data == null ? BaseResult.ResultStatus.OK : data.getResultStatus());
            super.deliverResult(out);
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        // Cancels any running load before the kept result is dropped.
        onStopLoading();
        mResult = null;
    }

    private T fromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // Any failure, including malformed JSON, is logged and counts as having no saved data.
            return parseResult(new JSONObject(json), getResultInstance());
        } catch (Exception e) {
            LogUtil.e(TAG, e);
            return null;
        }
    }

    private SharedPreferences cache() {
        return getContext().getSharedPreferences(CACHE_PREFS, Context.MODE_PRIVATE);
    }

    private String readCache(String key) {
        return cache().getString(key, null);
    }

    /** One request to the server and the parse of its answer. */
    protected abstract class UpdateTask {

        protected abstract Request getRequest();

        /**
         * Always returns a result. The JSON is saved only when the status is OK, the parse
         * succeeds and a key is given.
         */
        T run(String cacheKey) {
            T result = getResultInstance();
            Request request = getRequest();
            int status = request.getStatus();
            if (status == Request.STATUS_OK) {
                JSONObject json = request.requestJSON();
                try {
                    // A parse that throws, including on a null answer if the subclass cannot
                    // handle it, becomes DATA_ERROR and nothing is saved.
                    result = parseResult(json, result);
                    result.setResultStatus(BaseResult.ResultStatus.OK);
                    if (!TextUtils.isEmpty(cacheKey) && json != null) {
                        cache().edit().putString(cacheKey, json.toString()).apply();
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, e);
                    result.setResultStatus(BaseResult.ResultStatus.DATA_ERROR);
                }
            } else if (status == Request.STATUS_NETWORK_UNAVAILABLE) {
                result.setResultStatus(BaseResult.ResultStatus.NETWORK_ERROR);
            } else if (status == Request.STATUS_SERVER_ERROR || status == Request.STATUS_SERVICE_UNAVAILABLE
                    || status == Request.STATUS_AUTH_ERROR) {
                // Server, service-unavailable and auth failures all count as SERVICE_ERROR; any
                // status not listed here falls through to DATA_ERROR.
                result.setResultStatus(BaseResult.ResultStatus.SERVICE_ERROR);
            } else {
                result.setResultStatus(BaseResult.ResultStatus.DATA_ERROR);
            }
            return result;
        }
    }
}
