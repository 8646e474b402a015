/*
 * Stand-in for the vendor account SDK's AESCoder, which can't be had here: AES/CBC with PKCS5
 * padding under the given key (a zero IV), the cipher text as Base64.
 */
package com.xiaomi.accountsdk.utils;

import android.util.Base64;

import com.xiaomi.accountsdk.request.CipherException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESCoder implements CryptCoder {
    private final SecretKeySpec mKey;

    public AESCoder(byte[] key) {
        mKey = new SecretKeySpec(key, "AES");
    }

    private Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, mKey, new IvParameterSpec(new byte[16]));
        return cipher;
    }

    @Override
    public String encrypt(String data) throws CipherException {
        try {
            return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new CipherException("encrypt failed", e);
        }
    }

    @Override
    public String decrypt(String data) throws CipherException {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(data, Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            throw new CipherException("decrypt failed", e);
        }
    }
}
