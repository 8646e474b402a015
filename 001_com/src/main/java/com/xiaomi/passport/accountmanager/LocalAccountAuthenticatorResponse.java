package com.xiaomi.passport.accountmanager;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

/**
 * The answer channel of the app's own account manager (MiAccountManager without a system account
 * service): the answer goes, in this process, to the callback that made the channel.
 */
public class LocalAccountAuthenticatorResponse implements IAccountAuthenticatorResponse {

    /** The side that waits for the answer. */
    public interface Callback {
        void onResult(Bundle result);

        void onRequestContinued();

        void onError(int errorCode, String errorMessage);
    }

    /** Carries the callback across a parcel within this process. */
    private static class Channel extends Binder {
        final Callback mCallback;

        Channel(Callback callback) {
            mCallback = callback;
        }
    }

    private final Channel mChannel;

    public LocalAccountAuthenticatorResponse(Callback callback) {
        mChannel = new Channel(callback);
    }

    public LocalAccountAuthenticatorResponse(Parcel parcel) {
        IBinder binder = parcel.readStrongBinder();
        // A binder from another process arrives as a proxy, not a Channel. This side then keeps
        // null and its answers are dropped.
        mChannel = binder instanceof Channel ? (Channel) binder : null;
    }

    @Override
    public void onResult(Bundle result) {
        // Null only when the parcel came from another process; the answer is then lost without an
        // error.
        if (mChannel != null) {
            mChannel.mCallback.onResult(result);
        }
    }

    @Override
    public void onRequestContinued() {
        if (mChannel != null) {
            mChannel.mCallback.onRequestContinued();
        }
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        if (mChannel != null) {
            mChannel.mCallback.onError(errorCode, errorMessage);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the Channel itself, so reading the parcel back in this process yields the same
        // callback.
        dest.writeStrongBinder(mChannel);
    }
}
