/*
 * Reads an installed package's first signing certificate through the package manager of the
 * context held by GlobalSetting, and offers two checks on it. sameSignatureWithMe compares the raw
 * signature bytes with this app's own, which is looked up once and cached in a static field.
 * getValidSignatureHash parses the bytes as an X.509 certificate, rejects it if it is outside its
 * validity window, and returns its uppercase MD5 and SHA-1 digests. With no global context set, or
 * with the package not installed, these give false or null.
 */
package com.xiaomi.passport.appwhitelist;

import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.xiaomi.accountsdk.utils.CloudCoder;
import com.xiaomi.accountsdk.utils.IOUtils;
import com.xiaomi.passport.appwhitelist.pojo.AppSignatureHash;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;

public class AppSignatureUtil {
    /**
     * Volatile, so a value written by one thread is seen by others; two threads may still both
     * compute it on first use.
     */
    private static volatile Signature selfSignature;

    public boolean sameSignatureWithMe(String packageName) {
        Signature selfSignature = getSelfSignature();
        Signature signature = getSignature(packageName);
        // Both must be present, so an uninstalled package or a missing context gives false rather
        // than a match of two nulls.
        return (selfSignature != null && signature != null)
                && Arrays.equals(selfSignature.toByteArray(), signature.toByteArray());
    }

    AppSignatureHash getValidSignatureHash(String packageName) {
        InputStream inputStream = null;
        try {
            Signature signature = getSignature(packageName);
            if (signature == null) {
                return null;
            }
            byte[] signatureBytes = signature.toByteArray();
            inputStream = new ByteArrayInputStream(signatureBytes);

            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            X509Certificate c = (X509Certificate) cf.generateCertificate(inputStream);

            // Expired and not-yet-valid certificates throw CertificateException subclasses, which
            // the catch below turns into null.
            c.checkValidity();

            // Digests cover the whole encoded signature and are uppercased, so a whitelist hash
            // matches only if it is stored in uppercase too.
            String md5 = CloudCoder.getDataMd5Digest(signatureBytes).toUpperCase();
            String sha1 = CloudCoder.getDataSha1Digest(signatureBytes).toUpperCase();
            return new AppSignatureHash.Builder().sha1(sha1).md5(md5).build();
        } catch (CertificateException e) {
            return null;
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
    }

    Signature getSignature(String packageName) {
        Signature signature = null;
        if (GlobalSetting.getGlobalContext() != null) {
            try {
                // Only the first entry of signatures is used; a package that is not found leaves
                // signature null.
                signature = GlobalSetting.getGlobalContext().getPackageManager()
                        .getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures[0];
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return signature;
    }

    Signature getSelfSignature() {
        if (selfSignature != null) {
            return selfSignature;
        } else if (GlobalSetting.getGlobalContext() == null) {
            return null;
        } else {
            // The result is cached even when it is null, but a null cache is looked up again on
            // the next call.
            selfSignature = getSignature(GlobalSetting.getGlobalContext().getPackageName());
            return selfSignature;
        }
    }
}
