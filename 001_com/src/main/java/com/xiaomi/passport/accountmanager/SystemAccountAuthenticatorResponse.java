/*
 * Wraps the system AccountAuthenticatorResponse so it can stand behind
 * IAccountAuthenticatorResponse. Every callback is passed straight to it. The parcel form is the
 * system response's own, so the Parcel constructor reads back what writeToParcel wrote.
 */
package com.xiaomi.passport.accountmanager;

import android.accounts.AccountAuthenticatorResponse;
import android.os.Bundle;
import android.os.Parcel;

/** The answer channel of the system's account manager (AccountAuthenticatorResponse). */
public class SystemAccountAuthenticatorResponse implements IAccountAuthenticatorResponse {

    private final AccountAuthenticatorResponse mResponse;

    public SystemAccountAuthenticatorResponse(AccountAuthenticatorResponse response) {
        mResponse = response;
    }

    public SystemAccountAuthenticatorResponse(Parcel parcel) {
        // Reads with the system class's CREATOR, matching writeToParcel below.
        mResponse = AccountAuthenticatorResponse.CREATOR.createFromParcel(parcel);
    }

    @Override
    public void onResult(Bundle result) {
        mResponse.onResult(result);
    }

    @Override
    public void onRequestContinued() {
        mResponse.onRequestContinued();
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        mResponse.onError(errorCode, errorMessage);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        mResponse.writeToParcel(dest, flags);
    }
}
