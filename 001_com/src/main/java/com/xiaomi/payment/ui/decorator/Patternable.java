package com.xiaomi.payment.ui.decorator;

/**
 * Marks a screen that the wallet's pattern lock guards: DecoratorFactory gives it the pattern
 * decorator, which asks for the pattern before the screen is used.
 */
public interface Patternable {
}
