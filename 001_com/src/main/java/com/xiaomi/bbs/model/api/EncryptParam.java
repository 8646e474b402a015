/*
 * Turns a parameter map into a two-entry map for posting. "p" holds the parameters plus a nonce
 * and timestamp, serialized to JSON and AES-encrypted with a key derived by MD5 from the security
 * value. "s" is an MD5 signature over the URL path, that ciphertext and the security value.
 */
package com.xiaomi.bbs.model.api;

import com.google.gson.GsonBuilder;
import com.xiaomi.bbs.network.AESEncryption;
import com.xiaomi.bbs.network.MD5;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class EncryptParam {

    private static final SecureRandom NONCE_RANDOM = new SecureRandom();

    public static Map<String, String> encryptMap(URL url, Map params, String security) {
        // LinkedHashMap keeps "s" before "p". Null params, or an encryption exception, leave this
        // map empty.
        Map<String, String> dataMap = new LinkedHashMap<>();
        if (params != null) {
            try {
                // Working on a copy keeps the caller's map free of the added nonce and timestamp.
                Map paramsCopy = new HashMap();
                paramsCopy.putAll(params);
                paramsCopy.put("nonce", "" + Math.abs(NONCE_RANDOM.nextInt()));
                // The timestamp is whole seconds stored as a Long, so Gson writes it as a number,
                // while the nonce is a string.
                paramsCopy.put("timestamp", System.currentTimeMillis() / 1000);
                String jsonData = new GsonBuilder().create().toJson(paramsCopy);
                String paramsString = AESEncryption.hexEncrypt(jsonData, MD5.MD5_32(security));
                // url.getPath() excludes host and query. For a path /bbsapp/cms/a/v/1/ the hash
                // input is that path, then the hex ciphertext, then security, concatenated.
                dataMap.put("s", MD5.MD5_32(url.getPath() + paramsString + security));
                dataMap.put("p", paramsString);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (AESEncryption.AESEncodeException e) {
                e.printStackTrace();
            }
        }
        return dataMap;
    }
}
