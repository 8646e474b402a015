/*
 * Stand-in for the phone-number SDK's InNetDateResult (the vendor's SDK, which can't be had
 * here): since when the SIM's number is on the carrier's network, or why that isn't known.
 */
package com.xiaomi.phonenum.innetdate;

import com.xiaomi.phonenum.bean.Error;

public class InNetDateResult {
    public final Error error;
    public final String inNetDate;

    InNetDateResult(Error error, String inNetDate) {
        this.error = error;
        this.inNetDate = inNetDate;
    }
}
