/*
 * An account failure with error code 10 and identifier "AC" in place of AccountException's 5 and
 * "AT", plus its own summary string resource.
 */
package com.xiaomi.payment.exception;

import com.xiaomi.payment.R;

public class AccountChangedException extends AccountException {
    @Override
    public int getErrorCode() {
        return 10;
    }

    @Override
    public int getErrorSummaryRes() {
        return R.string.mibi_error_account_changed_summary;
    }

    @Override
    public String getIdentifier() {
        return "AC";
    }
    
    
}
