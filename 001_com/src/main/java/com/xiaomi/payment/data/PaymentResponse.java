/*
 * Wraps a remote payment callback interface so that results and errors can be sent back over
 * Binder. The wrapper can itself be parcelled: it writes the callback's binder, and the other side
 * rebuilds the interface from it. Each call does nothing when no callback is held, and a
 * RemoteException from the remote side is swallowed.
 */
package com.xiaomi.payment.data;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import braneto.payment.IPaymentManagerResponse;

public class PaymentResponse implements Parcelable {
    private static final String TAG = "PaymentResponse";
    private IPaymentManagerResponse mPaymentResponse;

    public PaymentResponse(IPaymentManagerResponse response) {
        mPaymentResponse = response;
    }

    public PaymentResponse(IBinder response) {
        mPaymentResponse = IPaymentManagerResponse.Stub.asInterface(response);
    }

    private PaymentResponse(Parcel parcel) {
        mPaymentResponse = IPaymentManagerResponse.Stub.asInterface(parcel.readStrongBinder());
    }

    public boolean canResponse() {
        // Reports true only when a callback exists and its binder's process still answers a ping.
        return mPaymentResponse == null ? false : mPaymentResponse.asBinder().pingBinder();
    }

    public void onResult(Bundle result) {
        if (mPaymentResponse != null) {
            try {
                mPaymentResponse.onResult(result);
            } catch (RemoteException e) {
            }
        }
    }

    public void onError(int errorCode, String errorMessage) {
        onError(errorCode, errorMessage, null);
    }

    public void onError(int errorCode, String errorMessage, Bundle result) {
        if (mPaymentResponse != null) {
            if (result == null) {
                // An empty bundle replaces null so the remote onError always receives a bundle.
                result = new Bundle();
            }
            try {
                mPaymentResponse.onError(errorCode, errorMessage, result);
            } catch (RemoteException e) {
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Requires a non-null callback, since its binder is what gets written; the private Parcel
        // constructor reads it back.
        dest.writeStrongBinder(mPaymentResponse.asBinder());
    }

    public static final Parcelable.Creator<PaymentResponse> CREATOR = new Parcelable.Creator<PaymentResponse>() {
        @Override
        public PaymentResponse createFromParcel(Parcel source) {
            return new PaymentResponse(source);
        }

        @Override
        public PaymentResponse[] newArray(int size) {
            return new PaymentResponse[size];
        }
    };
}
