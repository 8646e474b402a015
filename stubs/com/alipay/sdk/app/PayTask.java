/*
 * Stand-in for Alipay's client SDK (PayTask), a payment channel that can't be had here. Every
 * payment answers unpaid ("resultStatus={4000}"), unless a test's own call (setAnswerPaid) has
 * told it to answer paid ("{9000}", success "true").
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static volatile boolean sAnswerPaid;

    public PayTask(Activity activity) {
    }

    /** A test's own call: the next payments answer paid (true) or unpaid (false). */
    public static void setAnswerPaid(boolean paid) {
        sAnswerPaid = paid;
    }

    public String pay(String orderInfo) {
        if (sAnswerPaid) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={4000};memo={unpaid};result={}";
    }
}
