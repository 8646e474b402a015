/*
 * Carries an IActivateServiceResponse through a Parcel as a binder, so a callback created in one
 * process can be handed to a service in another. Writing stores only the binder, and reading wraps
 * the received binder back into the interface.
 */
package com.xiaomi.accountsdk.activate;

import android.os.Parcel;
import android.os.Parcelable;

/** The answer channel handed to the activation service in an intent. */
public class ActivateServiceResponse implements Parcelable {
    private final IActivateServiceResponse mResponse;

    public ActivateServiceResponse(IActivateServiceResponse response) {
        mResponse = response;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStrongBinder(mResponse.asBinder());
    }

    public static final Creator<ActivateServiceResponse> CREATOR = new Creator<ActivateServiceResponse>() {
        @Override
        public ActivateServiceResponse createFromParcel(Parcel source) {
            // asInterface returns the local object when the binder lives in this process, and a
            // proxy when it does not.
            return new ActivateServiceResponse(IActivateServiceResponse.Stub.asInterface(source.readStrongBinder()));
        }

        @Override
        public ActivateServiceResponse[] newArray(int size) {
            return new ActivateServiceResponse[size];
        }
    };
}
