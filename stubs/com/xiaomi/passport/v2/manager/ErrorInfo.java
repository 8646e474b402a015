/*
 * Stand-in for the passport SDK's ErrorInfo (the vendor's SDK, which can't be had here): the
 * message that the account screens show for each failure.
 */
package com.xiaomi.passport.v2.manager;

import com.xiaomi.passport.R;
import com.xiaomi.passport.uicontroller.PhoneLoginController;

public enum ErrorInfo {
    ERROR_INVALID_PHONE_NUM(R.string.passport_error_invalid_phone_num),
    ERROR_PHONE_REG_RESTRICTED(R.string.passport_register_restricted),
    ERROR_SEND_PHONE_VCODE_REACH_LIMIT(R.string.passport_send_too_many_code),
    ERROR_NETWORK(R.string.passport_error_network),
    ERROR_VERIFY_CODE(R.string.passport_error_verify_code),
    ERROR_UNKNOWN(R.string.passport_error_unknown);

    public final int errorMessageId;

    ErrorInfo(int errorMessageId) {
        this.errorMessageId = errorMessageId;
    }

    public static int getMsgIdGivenErrorCode(PhoneLoginController.ErrorCode errorCode) {
        return valueOf(errorCode.name()).errorMessageId;
    }
}
