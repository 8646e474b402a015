/*
 * Each call builds a fresh Cipher, so calls share no state.
 */
package com.xiaomi.bbs.network;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the signed requests' parameters: AES/ECB/PKCS5Padding keyed by the UTF-8 bytes of the
 * key text, the result as lower-case hex.
 */
public class AESEncryption {

    public static class AESEncodeException extends Exception {
        public AESEncodeException(Throwable cause) {
            super(cause);
        }
    }

    public static String hexEncrypt(String content, String key)
            throws UnsupportedEncodingException, AESEncodeException {
        byte[] bytes;
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // The key's UTF-8 bytes must be 16, 24 or 32 long; any other length fails in init and
            // surfaces as AESEncodeException.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
            bytes = cipher.doFinal(content.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // Rethrown unchanged, because the general catch below would otherwise wrap it.
            throw e;
        } catch (Exception e) {
            throw new AESEncodeException(e);
        }
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // High nibble first, in lower-case digits, so byte 0x1f gives "1f". PKCS5 padding
            // turns 5 bytes of content into 16, which yields 32 hex characters.
            hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return hex.toString();
    }
}
