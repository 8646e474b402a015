/*
 * Encrypts environment strings with one AES key per process and supplies that key encrypted under
 * the RSA public key of an embedded X.509 certificate. encrypt(String[]) joins its inputs and
 * delegates to encrypt(String). That method creates the AES key and its RSA-encrypted form once
 * under the class lock, then encrypts the content with AESCoder. Both are cached in static
 * volatile fields, so every result after the first carries the same encryptedKey. Failures in
 * certificate parsing, key generation or the ciphers are rethrown as EncryptException.
 */
package com.xiaomi.passport.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.xiaomi.accountsdk.request.CipherException;
import com.xiaomi.accountsdk.utils.AESCoder;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

/**
 * Encrypts env info with a randomly generated AES key; the AES key itself is encrypted
 * with RSA. Use {@link #encrypt(String[])} or {@link #encrypt(String)} to get both the
 * encrypted content and the encrypted key.
 */
public class PassportEnvEncryptUtils {
    private static final String UTF8 = "UTF-8";

    /**
     * The algorithm to Transformation the raw data to cipher text is AES.
     */
    private static final String SYMMETRIC_ALGORITHM = "AES";
    /**
     * The aes key is encrypted by RSA.
     */
    private static final String RSA_ENCRYPT_TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    private static final String RSA_CERTIFICATE_TYPE = "X.509";

    /**
     * X.509 certificate holding the RSA public key used to encrypt the AES key.
     */

    private static String rsaPublicKeyStr = "-----BEGIN CERTIFICATE-----\n" +
            "MIICDzCCAXigAwIBAgIEWBw0IzANBgkqhkiG9w0BAQUFADBMMQswCQYDVQQGEwJD\n" +
            "TjEPMA0GA1UEChMGeGlhb21pMQ8wDQYDVQQLEwZ4aWFvbWkxGzAZBgNVBAMTEmFj\n" +
            "Y291bnQueGlhb21pLmNvbTAeFw0xNjExMDQwNzA5MjNaFw0xNzExMDQwNzA5MjNa\n" +
            "MEwxCzAJBgNVBAYTAkNOMQ8wDQYDVQQKEwZ4aWFvbWkxDzANBgNVBAsTBnhpYW9t\n" +
            "aTEbMBkGA1UEAxMSYWNjb3VudC54aWFvbWkuY29tMIGfMA0GCSqGSIb3DQEBAQUA\n" +
            "A4GNADCBiQKBgQCHcPEm9Wo8/LWHL8mohOV5YalTgZLzng+nWCEkIRP//6GohYlI\n" +
            "h3dvGpueJvQ3Sany/3dLx0x6MQKA34NxRyoO37R/LgPZUfe6eWzHQeColBBHxTED\n" +
            "bCqDh46Gv5vogjqHRl4+q2WGCmZOIfmPjNHQWG8sMIZyTqFCLc6gk9vSewIDAQAB\n" +
            "MA0GCSqGSIb3DQEBBQUAA4GBAHaPnscaxSPh0N0Z5OgQ6PcWr5uYPLMweatYGZRH\n" +
            "SFxwSqYXpqIowuRxmrBj+oE5rG5rzFCtNjCBoeMVy/7JXZr9Juaw9NCWaTaqrmIV\n" +
            "P4nK/0kizCvkx3088OOCGextGeZUC9/PCbVUEcRvGLwSrvgqiC1KG4ufeIdQWBaJ\n" +
            "8ZlG\n" +
            "-----END CERTIFICATE-----\n";

    /**
     * Parsed from rsaPublicKeyStr on first use and reused after that.
     */
    private static volatile PublicKey mRsaPublicKey;

    /**
     * Written only inside the synchronized block in encrypt, together with mEncryptedKey.
     */
    private static volatile SecretKey mAesKey;

    private static volatile String mEncryptedKey;


    /**
     * Using aes algorithm to encrypt contents.
     *
     * @param contents Need encrypt contents.
     * @return Encrypting encrypt result.
     */
    public static EncryptResult encrypt(String[] contents) throws EncryptException {
        // Joins with a colon, e.g. {"a", "b"} becomes "a:b", so an element that itself contains
        // ':' cannot be told apart from the separator afterwards.
        return encrypt(TextUtils.join(":", contents));
    }

    /**
     * Using aes algorithm to encrypt content.
     *
     * @param content Need encrypt content.
     * @return Encrypting encrypt result.
     */
    public static EncryptResult encrypt(String content) throws EncryptException {
        EncryptResult encryptResult = new EncryptResult();
        synchronized (PassportEnvEncryptUtils.class) {
            // Both fields are checked because rsaEncrypt can throw after mAesKey is assigned,
            // leaving mEncryptedKey null; the next call then generates a fresh AES key.
            if (mAesKey == null || mEncryptedKey == null) {
                mAesKey = generateSymmetricKey();
                // The raw key bytes are first Base64-encoded, URL-safe and unwrapped, so the RSA
                // step encrypts that text form and never an empty string.
                mEncryptedKey = rsaEncrypt(Base64.encodeToString(mAesKey.getEncoded(), Base64.NO_WRAP | Base64.URL_SAFE),
                        getRsaPublicKey());
            }
        }

        // Runs outside the lock; mAesKey is non-null here because the block above either set it or
        // threw.
        encryptResult.content = aesEncrypt(content, mAesKey);
        encryptResult.encryptedKey = mEncryptedKey;
        return encryptResult;
    }

    private static PublicKey getRsaPublicKey() throws EncryptException {
        // Only called from inside the synchronized block in encrypt, so the key is parsed at most
        // once at a time.
        if (mRsaPublicKey != null) {
            return mRsaPublicKey;
        }
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance(RSA_CERTIFICATE_TYPE);
            mRsaPublicKey = ((X509Certificate) certificateFactory
                    .generateCertificate(new ByteArrayInputStream(rsaPublicKeyStr.getBytes(UTF8)))).getPublicKey();
            return mRsaPublicKey;
        } catch (CertificateException e) {
            throw new EncryptException(e);
        } catch (UnsupportedEncodingException e) {
            throw new EncryptException(e);
        }
    }

    private static SecretKey generateSymmetricKey() throws EncryptException {
        try {
            KeyGenerator kgen = KeyGenerator.getInstance(SYMMETRIC_ALGORITHM);
            // Seeds with a new SecureRandom but passes no size, so the key length is the
            // provider's default for AES.
            kgen.init(new SecureRandom());
            return kgen.generateKey();
        } catch (NoSuchAlgorithmException e) {
            throw new EncryptException(e);
        }
    }

    private static String aesEncrypt(String content, SecretKey key) throws EncryptException {
        // AESCoder receives only the raw key bytes; mode, padding and output encoding are decided
        // by AESCoder.
        AESCoder aesCoder = new AESCoder(key.getEncoded());
        try {
            return aesCoder.encrypt(content);
        } catch (CipherException e) {
            throw new EncryptException(e);
        }
    }


    private static String rsaEncrypt(String content, PublicKey publicKey) throws EncryptException {
        return encrypt(content, publicKey, RSA_ENCRYPT_TRANSFORMATION);
    }

    private static String encrypt(String content, Key key, String transformation) throws EncryptException {
        // A null or empty input yields "" without touching the cipher.
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        try {
            byte[] bytes = content.getBytes(UTF8);
            bytes = encrypt(bytes, key, transformation);
            // URL-safe Base64 without line breaks uses '-' and '_' in place of '+' and '/', so the
            // result is a single line.
            bytes = Base64.encode(bytes, Base64.NO_WRAP | Base64.URL_SAFE);
            return new String(bytes, UTF8);
        } catch (UnsupportedEncodingException e) {
            throw new EncryptException(e);
        }
    }

    private static byte[] encrypt(byte[] bytes, Key key, String transformation) throws EncryptException {
        try {
            // A new Cipher is obtained and initialised on each call, and every checked failure is
            // wrapped in EncryptException.
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return cipher.doFinal(bytes);
        } catch (IllegalBlockSizeException e) {
            throw new EncryptException(e);
        } catch (BadPaddingException e) {
            throw new EncryptException(e);
        } catch (NoSuchAlgorithmException e) {
            throw new EncryptException(e);
        } catch (NoSuchPaddingException e) {
            throw new EncryptException(e);
        } catch (InvalidKeyException e) {
            throw new EncryptException(e);
        }
    }

    /**
     * Takes effect only while mRsaPublicKey is still null, since getRsaPublicKey returns the
     * cached key once it has been parsed.
     */
    static void setRsaPublicKeyForTest(String rsaPublicKeyStringForTest) {
        rsaPublicKeyStr = rsaPublicKeyStringForTest;
    }

    /**
     * Filled in by encrypt(String): content holds the AESCoder output and encryptedKey holds the
     * shared RSA-encrypted key.
     */
    public static class EncryptResult {
        // encrypted contents
        public String content;
        // aes key encrypted by RSA
        public String encryptedKey;
    }

    /**
     * Wraps the underlying exception as its cause.
     */
    public static class EncryptException extends Exception {
        public EncryptException(Throwable throwable) {
            super(throwable);
        }
    }

}
