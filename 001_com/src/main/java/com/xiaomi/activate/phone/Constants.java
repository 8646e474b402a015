/*
 * Holds the Bundle keys and integer result codes that the local phone verification service and
 * LocalVerifyResult both rely on to write and read a verification reply.
 */
package com.xiaomi.activate.phone;

public class Constants {

    public static final String KEY_FID_PLAIN = "fid_nonce_plain";
    public static final String KEY_FID_SIGN  = "fid_sign";
    public static final String KEY_ERROR_CODE = "error_code";
    public static final String KEY_ERROR_DESCRIPTION = "error_description";

    public enum LocalVerifyError {
        ERROR_UNKNOW(-1),
        ERROR_NONE(0),
        ERROR_PARAM(2),
        ERROR_NOT_MATCH(3),
        ERROR_DEVICE_ROOTED(4),
        ERROR_NO_FID_SIGN(5),
        ERROR_FID_SIGN_FAILED(6);

        /**
         * This is the integer sent under KEY_ERROR_CODE. LocalVerifyResult maps it back with a
         * linear search, so each code must stay unique.
         */
        private final int code;

        LocalVerifyError(int code) {

            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
