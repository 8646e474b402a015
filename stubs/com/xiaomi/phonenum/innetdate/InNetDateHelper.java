/*
 * Stand-in for the phone-number SDK's InNetDateHelper (the vendor's SDK, which can't be had here).
 * The date comes from the carrier, which can't be reached here: the answer is NOT_SUPPORT.
 */
package com.xiaomi.phonenum.innetdate;

import android.content.Context;

import com.xiaomi.phonenum.bean.Error;

public class InNetDateHelper {
    public InNetDateHelper(Context context) {
    }

    public InNetDateResult getInNetDate(int slotId) {
        return new InNetDateResult(Error.NOT_SUPPORT, null);
    }
}
