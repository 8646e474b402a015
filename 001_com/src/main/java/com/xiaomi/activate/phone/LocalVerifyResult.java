/*
 * Turns the Bundle returned by the verification service into read-only fields. The fid values are
 * kept only when the service reported success.
 */
package com.xiaomi.activate.phone;

import android.os.Bundle;
import android.text.TextUtils;

public class LocalVerifyResult {

    public final Constants.LocalVerifyError error;
    public final String errorDescription;
    public final String fidPlain;
    public final String fidSign;

    /**
     * Rejects a null Bundle. A missing error code reads as 0 from getInt, which maps to
     * ERROR_NONE.
     */
    LocalVerifyResult(Bundle bundle) {

        if (bundle == null) {

            throw new IllegalArgumentException();
        }

        error = codeToError(bundle.getInt(Constants.KEY_ERROR_CODE));
        errorDescription = bundle.getString(Constants.KEY_ERROR_DESCRIPTION);

        if (error.equals(Constants.LocalVerifyError.ERROR_NONE)) {
            fidPlain = bundle.getString(Constants.KEY_FID_PLAIN);
            fidSign = bundle.getString(Constants.KEY_FID_SIGN);
        } else {
            fidPlain = null;
            fidSign = null;
        }
    }

    /**
     * True only when both fid values are non-empty. That requires an ERROR_NONE code, since any
     * other code leaves them null.
     */
    public boolean isMatched() {
        return !TextUtils.isEmpty(fidPlain) && !TextUtils.isEmpty(fidSign);
    }

    /**
     * Unlisted codes, for example 1 or 7, fall back to ERROR_UNKNOW.
     */
    private Constants.LocalVerifyError codeToError(int code) {

        for (Constants.LocalVerifyError e : Constants.LocalVerifyError.values()){

            if (e.getCode() == code) {

                return e;
            }
        }

        return Constants.LocalVerifyError.ERROR_UNKNOW;
    }
}
