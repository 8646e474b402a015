/*
 * Holds a signing certificate's two digests as final strings that Gson fills from the "md5" and
 * "sha1" keys. Instances come only from Builder. Two hashes are equal when both digests match.
 */
package com.xiaomi.passport.appwhitelist.pojo;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * The MD5 and SHA-1 digests of an app's signing certificate, upper-case hex.
 */
public class AppSignatureHash {
    @SerializedName("md5")
    public final String md5;
    @SerializedName("sha1")
    public final String sha1;

    private AppSignatureHash(String md5, String sha1) {
        this.md5 = md5;
        this.sha1 = sha1;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AppSignatureHash)) {
            return false;
        }
        AppSignatureHash other = (AppSignatureHash) o;
        // TextUtils.equals treats two nulls as equal, so a hash missing a digest matches another
        // missing the same one. The comparison is case-sensitive.
        return TextUtils.equals(md5, other.md5) && TextUtils.equals(sha1, other.sha1);
    }

    @Override
    public int hashCode() {
        return (md5 == null ? 0 : md5.hashCode()) * 31 + (sha1 == null ? 0 : sha1.hashCode());
    }

    public static class Builder {
        private String md5;
        private String sha1;

        public Builder md5(String md5) {
            this.md5 = md5;
            return this;
        }

        public Builder sha1(String sha1) {
            this.sha1 = sha1;
            return this;
        }

        public AppSignatureHash build() {
            return new AppSignatureHash(md5, sha1);
        }
    }
}
