/*
 * Hashes a string's bytes with MD5 and writes the 16-byte digest as lower-case hex, encoding the
 * string in either the platform's default charset or UTF-8.
 */
package com.xiaomi.bbs.qanda.util;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a string as 32 lower-case hex digits.
 */
public class MD5Utils {

    public static String toMD5(String s) {
        return hex(s.getBytes(Charset.defaultCharset()));
    }

    public static String toUTF8MD5(String s) throws UnsupportedEncodingException {
        return hex(s.getBytes("UTF-8"));
    }

    static String hex(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            StringBuilder b = new StringBuilder(digest.length * 2);
            for (byte d : digest) {
                // Masking with 0xff makes the byte unsigned, so -1 prints as ff rather than as a
                // negative number.
                b.append(String.format("%02x", d & 0xff));
            }
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
