/*
 * A network failure that also carries the URL being contacted, when one is given, and inherits
 * NetworkException's error code and summary. Every constructor first runs its cause through
 * parseCause, which swaps in a CertificateDateNotValidException when a certificate date problem
 * appears in the cause chain.
 */
package com.xiaomi.payment.exception;

import java.io.IOException;
import java.net.URL;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;

public class ConnectionException extends NetworkException {
    private URL mUrl;
    
    /**
     * With this constructor mUrl stays null.
     */
    public ConnectionException(Throwable cause) {
        super(parseCause(null, cause));
    }
    
    public ConnectionException(URL url, Throwable cause) {
        super(parseCause(url, cause));
        mUrl = url;
    }
    
    public ConnectionException(URL url, String message, Throwable cause) {
        super(message, parseCause(url, cause));
        mUrl = url;
    }
    
    /**
     * Only an IOException cause is examined. Its chain is walked from the top, and the first
     * certificate date exception found decides the type, with the original cause kept inside. For
     * example, an IOException caused by CertificateExpiredException yields an EXPIRED wrapper. A
     * null cause, or one that is not an IOException, is returned unchanged.
     */
    private static Throwable parseCause(URL url, Throwable cause) {
        // check certificate problem, when the cause is IOException
        if (cause instanceof IOException) {
            Throwable t = cause;
            while (t != null) {
                if (t instanceof CertificateNotYetValidException) {
                    return new CertificateDateNotValidException(CertificateDateNotValidException.Type.NOT_YET_VALID, cause);
                } else if (t instanceof CertificateExpiredException) {
                    return new CertificateDateNotValidException(CertificateDateNotValidException.Type.EXPIRED, cause);
                }
                t = t.getCause();
            }
        }
        
        return cause;
    }
    
    public URL getUrl() { 
        return mUrl;
    }

    @Override
    public String getIdentifier() {
        return "CN";
    }

}
