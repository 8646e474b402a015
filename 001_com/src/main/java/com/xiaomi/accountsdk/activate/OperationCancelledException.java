package com.xiaomi.accountsdk.activate;

/** A request to the activation service was cancelled, interrupted or timed out. */
public class OperationCancelledException extends Exception {
}
