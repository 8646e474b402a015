/*
 * Stand-in for the vendor account SDK's CloudCoder, which can't be had here: the digests it gives,
 * as lower-case hex.
 */
package com.xiaomi.accountsdk.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CloudCoder {
    public static String getDataMd5Digest(byte[] data) {
        return digest("MD5", data);
    }

    public static String getDataSha1Digest(byte[] data) {
        return digest("SHA-1", data);
    }

    private static String digest(String algorithm, byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
