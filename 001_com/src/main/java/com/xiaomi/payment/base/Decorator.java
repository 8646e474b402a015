package com.xiaomi.payment.base;

/**
 * Marker type shared by activity and fragment decorators.
 */
public interface Decorator {
    // do nothing now
}
