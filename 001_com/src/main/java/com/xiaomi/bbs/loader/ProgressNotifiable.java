package com.xiaomi.bbs.loader;

import android.os.Handler;

/**
 * Told by a {@link BaseLoader} how its load goes, to show progress, errors and the end.
 */
public interface ProgressNotifiable {

    /** @param hasData whether data is already shown (a refresh) */
    void startLoading(boolean hasData);

    /** @param hasData whether data is shown now that the load stopped */
    void stopLoading(boolean hasData);

    void init(boolean completed, boolean hasError);

    /** @param callback called with a null message when the user asks to try again */
    void onError(boolean hasData, BaseResult.ResultStatus error, Handler.Callback callback);

    /**
     * Called by BaseLoader after stopLoading when the answer's status is OK.
     */
    void onFinish();
}
