package com.xiaomi.passport.utils;

import android.accounts.Account;
import android.content.Context;

import com.xiaomi.passport.accountmanager.MiAccountManager;

/**
 * The account helpers of the passport screens.
 */
public class AccountHelper {

    /** The account signed in on the account system, or null. */
    public static Account getXiaomiAccount(Context context) {
        return MiAccountManager.get(context).getXiaomiAccount();
    }
}
