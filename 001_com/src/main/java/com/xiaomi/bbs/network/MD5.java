/*
 * Computes MD5 digests of strings as lowercase hex, either as the full 32-character form or as 16
 * characters cut from its middle.
 */
package com.xiaomi.bbs.network;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    private static String byteToHex(final byte b) {
        // Rebuilds the unsigned value of a signed byte: for -1 the low seven bits give 127, plus
        // 128 gives 255, printed as ff; values below 16 get a leading zero, so 10 becomes 0a.
        int unsignedByte = b & 0x7f;
        if (b < 0) {
            unsignedByte += 128;
        }

        return (unsignedByte < 16 ? "0" : "") + Integer.toHexString(unsignedByte).toLowerCase();
    }

    public static String MD5_32(final String transCode) {
        String resultString = null;
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return resultString;
        }
        final StringBuffer sb = new StringBuffer();
        // The string is encoded with the platform default charset before hashing.
        md.update(transCode.getBytes());
        final byte[] digest = md.digest();
        for (int i = 0; i < digest.length; ++i) {
            sb.append(byteToHex(digest[i]));
        }
        resultString = sb.toString();
        return resultString;
    }

    public static String MD5_16(final String transCode) {
        // Keeps hex characters 8 to 23, the middle 16 of the 32, which are digest bytes 4 to 11.
        return MD5_32(transCode).subSequence(8, 24).toString();
    }
}
