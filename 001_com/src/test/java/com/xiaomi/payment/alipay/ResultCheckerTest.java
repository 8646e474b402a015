/*
 * Feeds ResultChecker three answers in key={value} form and checks what it extracts. The paid
 * answer gives status "{9000}", braces kept, and success "true". The cancelled one has a status
 * but no success field, so that is null. A string with no fields gives null for both.
 */
package com.xiaomi.payment.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Alipay's answer decides whether a recharge counts as paid: status {9000} with success "true". */
public class ResultCheckerTest {

    @Test
    public void readsStatusAndSuccessOfPaidCancelledAndBrokenAnswers() {
        ResultChecker paid = new ResultChecker(
                "resultStatus={9000};memo={};result={partner=\"p\"&out_trade_no=\"c-1\"&success=\"true\"}");
        assertEquals("{9000}", paid.getTradeStatus());
        assertEquals("true", paid.getSuccess());

        ResultChecker cancelled = new ResultChecker("resultStatus={6001};memo={cancelled};result={}");
        assertEquals("{6001}", cancelled.getTradeStatus());
        assertNull(cancelled.getSuccess());

        ResultChecker broken = new ResultChecker("not an answer");
        assertNull(broken.getTradeStatus());
        assertNull(broken.getSuccess());
    }
}
