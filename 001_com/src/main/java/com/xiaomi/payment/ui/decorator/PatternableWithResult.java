package com.xiaomi.payment.ui.decorator;

/**
 * A pattern-guarded screen that wants to hear when the pattern has been checked.
 */
public interface PatternableWithResult extends Patternable {
    /**
     * This is called after the pattern entered has been checked.
     */
    void onPatternChecked();
}
