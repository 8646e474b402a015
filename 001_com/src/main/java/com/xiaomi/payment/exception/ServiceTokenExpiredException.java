/*
 * Reports the same error code 6 and summary resource as ServerException and differs only in its
 * identifier "ST". It has only the default constructor.
 */
package com.xiaomi.payment.exception;

import com.xiaomi.payment.R;

public class ServiceTokenExpiredException extends PaymentException {

    @Override
    public int getErrorCode() {
        return 6;
    }

    @Override
    public int getErrorSummaryRes() {
        return R.string.mibi_error_server_summary;
    }

    @Override
    public String getIdentifier() {
        return "ST";
    }

}
