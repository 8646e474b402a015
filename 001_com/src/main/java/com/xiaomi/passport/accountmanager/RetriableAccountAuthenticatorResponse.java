/*
 * Wraps either a system or a local authenticator response, forwards each callback to it, and adds
 * a retry flag to successful boolean results. When parcelled, a type tag is written first and the
 * Parcel constructor reads it to pick which wrapped class to rebuild, so the two must keep the
 * same order.
 */
package com.xiaomi.passport.accountmanager;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 帐号验证返回.
 */
public class RetriableAccountAuthenticatorResponse implements IAccountAuthenticatorResponse {
    /**
     * Tag values written ahead of the wrapped response's data; they choose the class the Parcel
     * constructor builds.
     */
    private static final int RESPONSE_TYPE_SYSTEM = 1;
    private static final int RESPONSE_TYPE_LOCAL = 2;

    private final IAccountAuthenticatorResponse mResponse;
    private final int mResponseType;

    public RetriableAccountAuthenticatorResponse(SystemAccountAuthenticatorResponse response) {
        mResponse = response;
        mResponseType = RESPONSE_TYPE_SYSTEM;
    }

    public RetriableAccountAuthenticatorResponse(LocalAccountAuthenticatorResponse response) {
        mResponse = response;
        mResponseType = RESPONSE_TYPE_LOCAL;
    }

    public RetriableAccountAuthenticatorResponse(Parcel parcel) {
        // The tag is read first, matching writeToParcel, so the remaining bytes go to the matching
        // class's Parcel constructor.
        mResponseType = parcel.readInt();
        if (mResponseType == RESPONSE_TYPE_SYSTEM) {
            mResponse = new SystemAccountAuthenticatorResponse(parcel);
        } else if (mResponseType == RESPONSE_TYPE_LOCAL) {
            mResponse = new LocalAccountAuthenticatorResponse(parcel);
        } else {
            // Any other tag leaves no wrapped response, and every callback below then does
            // nothing.
            mResponse = null;
        }
    }


    @Override
    public void onResult(Bundle result) {
        // Only a non-null bundle with booleanResult true gains retry=true, changed in place before
        // forwarding; a false or missing booleanResult passes through unchanged.
        if (result != null && result.getBoolean("booleanResult", false)) {
            result.putBoolean("retry", true);
        }

        if (mResponse != null) {
            mResponse.onResult(result);
        }
    }

    @Override
    public void onRequestContinued() {
        if (mResponse != null) {
            mResponse.onRequestContinued();
        }
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        if (mResponse != null) {
            mResponse.onError(errorCode, errorMessage);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<RetriableAccountAuthenticatorResponse> CREATOR =
            new Parcelable.Creator<RetriableAccountAuthenticatorResponse>() {
                public RetriableAccountAuthenticatorResponse createFromParcel(Parcel source) {
                    return new RetriableAccountAuthenticatorResponse(source);
                }

                public RetriableAccountAuthenticatorResponse[] newArray(int size) {
                    return new RetriableAccountAuthenticatorResponse[size];
                }
            };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mResponseType);
        // Wrapped data follows the tag, the order the Parcel constructor reads it back.
        mResponse.writeToParcel(dest, flags);
    }
}
