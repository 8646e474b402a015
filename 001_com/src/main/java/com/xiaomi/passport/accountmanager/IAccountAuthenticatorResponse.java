package com.xiaomi.passport.accountmanager;

import android.os.Bundle;
import android.os.Parcelable;

/** Where an account authenticator sends its answer; it travels in a parcel to the one asking. */
public interface IAccountAuthenticatorResponse extends Parcelable {
    void onResult(Bundle result);

    void onRequestContinued();

    /**
     * The codes are AccountManager's, e.g. ERROR_CODE_CANCELED when the user leaves.
     */
    void onError(int errorCode, String errorMessage);
}
