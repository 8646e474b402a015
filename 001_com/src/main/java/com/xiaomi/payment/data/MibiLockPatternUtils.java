/*
 * Converts lock patterns on a three-by-three grid into cell indices (row times three plus column)
 * and hashes them with SHA-1. The hash is kept in the session's user storage, in the file named by
 * the first entry of the lock data table. The enable and visibility flags, the wrong-attempt count
 * and the no-password threshold live in the session's user preferences instead. Saving writes the
 * hash, checking compares a fresh hash of the entered pattern with the stored bytes, and disabling
 * the pattern also saves a null hash.
 */
package com.xiaomi.payment.data;

import android.content.SharedPreferences;

import com.google.android.collect.Lists;
import com.xiaomi.payment.component.LockPatternView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

public class MibiLockPatternUtils {

    /**
     * Reverses patternToString: each byte b becomes the cell at row b / 3 and column b % 3, so
     * byte 5 gives row 1, column 2; the bytes come from the platform default charset.
     */
    public static List<LockPatternView.Cell> stringToPattern(String string) {
        List<LockPatternView.Cell> result = Lists.newArrayList();

        final byte[] bytes = string.getBytes();
        for (int i = 0; i < bytes.length; i++) {
            byte b = bytes[i];
            result.add(LockPatternView.Cell.of(b / 3, b % 3));
        }
        return result;
    }

    private static byte[] patternToHash(List<LockPatternView.Cell> pattern) {
        if (pattern == null) {
            return null;
        }

        final int patternSize = pattern.size();

        byte[] res = new byte[patternSize];
        for (int i = 0; i < patternSize; i++) {
            LockPatternView.Cell cell = pattern.get(i);
            // Flattens the cell to one index from 0 to 8 on the three-column grid, e.g. row 2,
            // column 1 gives 7.
            res[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
        }
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            // SHA-1 yields a 20-byte digest whatever the pattern length, so saved files and later
            // checks compare values of one fixed size.
            byte[] sha = md.digest(res);
            return sha;
        } catch (NoSuchAlgorithmException e) {
            // fall back to the unhashed cell indices
            return res;
        }
    }

    public static class MibiLockPatternData {
        public String mTag;
        public String mLockFile;

        public MibiLockPatternData(String TAG, String lockFile) {
            mTag = TAG;
            mLockFile = lockFile;
        }
    }

    private static final String PATTERN_FILE = "pattern";
    private static final String TAG = "MibiLockPatternUtils";
    private static final int TYPE = 0;
    /**
     * Every lookup below reads only element 0, so its lock file name is the single storage file
     * for the saved pattern hash.
     */
    private static MibiLockPatternData[] mMibiLockPatternDatas = new MibiLockPatternData[] {
            new MibiLockPatternData("mibi_access", "mibi_access.key"),

    };

    public static final int MIN_LOCK_PATTERN_SIZE = 4;
    public static final int FAILED_ATTEMPTS_BEFORE_TIMEOUT = 5;

    public static byte[] callPatternToHash(List<LockPatternView.Cell> pattern) {
        return patternToHash(pattern);
    }

    /**
     * Uses the same per-cell index as patternToHash but without hashing, and a null pattern yields
     * an empty string.
     */
    public static String patternToString(List<LockPatternView.Cell> pattern) {

        if (pattern == null) {
            return "";
        }

        final int patternSize = pattern.size();
        byte[] res = new byte[patternSize];
        for (int i = 0; i < patternSize; i++) {
            LockPatternView.Cell cell = pattern.get(i);
            res[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
        }
        return new String(res);
    }

    public static boolean checkMibiLockPattern(Session session, List<LockPatternView.Cell> pattern) {
        String filename = mMibiLockPatternDatas[0].mLockFile;
        byte[] data = session.getUserStorage().readBytes(filename);
        // With no stored bytes any pattern, even null, is accepted; otherwise the hash of the
        // entered pattern must match the saved hash byte for byte.
        if (data == null) {
            return true;
        } else {
            return Arrays.equals(data, callPatternToHash(pattern));
        }
    }

    public static boolean savedMibiLockPatternExists(Session session) {
        MibiLockPatternData lockPatternData = mMibiLockPatternDatas[0];
        // A pattern counts as saved only when its file has a positive length, so an empty file
        // reads as no pattern.
        return session.getUserStorage().getFileLength(lockPatternData.mLockFile) > 0;
    }

    public static void saveMibiLockPattern(Session session, List<LockPatternView.Cell> pattern) {
        byte[] hash = callPatternToHash(pattern);
        String filename = mMibiLockPatternDatas[0].mLockFile;
        // Overwrites the single lock file; a null pattern hashes to null, which is what
        // setMibiLockPatternEnabled passes when disabling.
        session.getUserStorage().writeBytes(filename, hash);
    }

    public static int getWrongConfirmAttempts(Session session) {
        // Defaults to 0 when the counter has never been stored.
        return session.getUserPreferences().getInt("pattern_wrong_attempt", 0);
    }

    public static void setWrongConfirmAttempts(Session session, int times) {
        SharedPreferences.Editor editor = session.getUserPreferences().edit();
        editor.putInt("pattern_wrong_attempt", times);
        // commit writes synchronously, so the new count is stored before the method returns.
        editor.commit();
    }

    public static boolean isMibiLockPatternEnabled(Session session) {
        boolean enable = session.getUserPreferences().getBoolean("enable_pattern_password",
                false);
        boolean saved = savedMibiLockPatternExists(session);
        // Both the preference flag (default false) and a non-empty saved hash file are required.
        return enable & saved;
    }

    public static void setMibiLockPatternEnabled(Session session, boolean enable) {
        SharedPreferences.Editor editor = session.getUserPreferences().edit();
        editor.putBoolean("enable_pattern_password", enable);
        editor.commit();

        if (!enable) {
            // Turning the lock off also replaces the saved hash with a null one.
            saveMibiLockPattern(session, null);
        }
    }

    public static boolean isMibiVisiblePatternEnabled(Session session) {
        // Visible drawing defaults to on when never set.
        return session.getUserPreferences().getBoolean("enable_pattern_visible", true);
    }

    public static void setMibiLockPatternVisible(Session session, boolean enable) {
        SharedPreferences.Editor editor = session.getUserPreferences().edit();
        editor.putBoolean("enable_pattern_visible", enable);
        editor.commit();
    }
    
    public static boolean isMibiNoPwdPayEnabled(Session session) {
        return false;
    }
    
    public static void setMibiNoPwdPayEnabled(Session session, boolean enable){
    }
    
    public static String getMibiNoPwdThresholdValue(Session session) {
        // Returns null when no threshold has been stored.
        return session.getUserPreferences().getString("nopassword_pay_threshold", null);
    }
    
    public static void setMibiNoPwdThresholdValue(Session session, String value) {
        SharedPreferences.Editor editor = session.getUserPreferences().edit();
        editor.putString("nopassword_pay_threshold", value);
        editor.commit();
    }
    
}
