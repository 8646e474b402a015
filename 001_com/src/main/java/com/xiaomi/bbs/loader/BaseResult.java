package com.xiaomi.bbs.loader;

/**
 * What a {@link BaseLoader} hands back: the loaded data of a subclass and how the load went.
 */
public abstract class BaseResult {

    public enum ResultStatus {
        OK,
        NETWORK_ERROR,
        SERVICE_ERROR,
        DATA_ERROR
    }

    /**
     * Starts as OK; the loader sets the real status after each load.
     */
    private ResultStatus mResultStatus = ResultStatus.OK;

    public ResultStatus getResultStatus() {
        return mResultStatus;
    }

    public void setResultStatus(ResultStatus status) {
        mResultStatus = status;
    }

    /** A new result that holds the same data, so the loader can deliver a fresh object. */
    public abstract BaseResult shallowClone();

    /** How many items the result holds; 0 means there is nothing to show. */
    protected abstract int getCount();

    public boolean isEmpty() {
        // A count of 0 or below is empty.
        return getCount() <= 0;
    }
}
