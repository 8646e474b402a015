/*
 * Stand-in for the vendor account SDK's CryptCoder, which can't be had here: a text coder.
 */
package com.xiaomi.accountsdk.utils;

import com.xiaomi.accountsdk.request.CipherException;

public interface CryptCoder {
    String encrypt(String data) throws CipherException;

    String decrypt(String data) throws CipherException;
}
