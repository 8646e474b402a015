// Stand-in for the vendor's statistics SDK (com.xiaomi.mistatistic.sdk), which is not served:
// the error it raises when used before it is initialised.
package com.xiaomi.mistatistic.sdk;

public class MiStatException extends Exception {
    public MiStatException(String message) {
        super(message);
    }
}
