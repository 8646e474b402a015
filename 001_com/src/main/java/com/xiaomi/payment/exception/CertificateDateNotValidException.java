/*
 * A network failure raised when a certificate is not yet valid or has expired; Type records which
 * of the two. It keeps NetworkException's error code 3 but supplies its own summary resource and
 * the identifier "CT".
 */
package com.xiaomi.payment.exception;

import com.xiaomi.payment.R;

/**
 * certificate problems
 */
public class CertificateDateNotValidException extends NetworkException {
    
    public static enum Type {
        NOT_YET_VALID,
        EXPIRED
    }
    
    private Type mType;
    
    public CertificateDateNotValidException(Type type, Throwable cause) {
        super(cause);
        mType = type;
    }
    
    public Type getType() {
        return mType;
    }

    @Override
    public int getErrorCode() {
        return 3;
    }

    @Override
    public int getErrorSummaryRes() {
        return R.string.mibi_error_cert_date_summary;
    }

    @Override
    public String getIdentifier() {
        return "CT";
    }

}
