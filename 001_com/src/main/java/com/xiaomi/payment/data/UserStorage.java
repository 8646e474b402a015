/*
 * Builds an account's locations from its user id: the directory payment/<userId> under the app's
 * files directory, which StorageDir creates on every call, and private preferences named
 * payment_<userId>.
 */
package com.xiaomi.payment.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * One account's private files and preferences, kept apart from the other accounts' by user id.
 */
public class UserStorage {
    private final Context mContext;
    private final String mUserId;

    private UserStorage(Context context, String userId) {
        mContext = context;
        mUserId = userId;
    }

    public static UserStorage newUserStorage(Context context, String userId) {
        return new UserStorage(context, userId);
    }

    public StorageDir getStorageDir() {
        return new StorageDir(new File(mContext.getFilesDir(), "payment"), mUserId);
    }

    public StorageDir getStorageDir(String name) {
        // A named subdirectory of the account's directory, e.g. "poster" gives
        // payment/<userId>/poster.
        return new StorageDir(getStorageDir(), name);
    }

    public SharedPreferences getPreference() {
        return mContext.getSharedPreferences("payment_" + mUserId, Context.MODE_PRIVATE);
    }

    public SharedPreferences getPreference(String name) {
        // Named preferences become payment_<userId>_<name>, a file apart from the default
        // payment_<userId>.
        return mContext.getSharedPreferences("payment_" + mUserId + "_" + name, Context.MODE_PRIVATE);
    }
}
