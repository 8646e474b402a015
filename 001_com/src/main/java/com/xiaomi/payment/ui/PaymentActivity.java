/*
 * On creation, opens CheckPaymentFragment with "FLAG_ORDER". It passes along the QR flag, payment
 * URL and pay order copied from the launching intent.
 */
package com.xiaomi.payment.ui;

import android.os.Bundle;

import com.xiaomi.payment.ui.fragment.CheckPaymentFragment;

public class PaymentActivity extends PaymentCommonActivity {

    @Override
    protected void handleCreate(Bundle savedInstanceState) {
        super.handleCreate(savedInstanceState);
        gotoCheckPayment();
    }

    public void gotoCheckPayment() {
        Bundle arguments = new Bundle();
        // payment_is_qr defaults to false when absent. A missing URL or pay order is passed on as
        // null.
        arguments.putBoolean("payment_is_qr", this.getIntent().getBooleanExtra(
                "payment_is_qr", false));
        arguments.putString("payment_url", this.getIntent()
                .getStringExtra("payment_url"));
        arguments.putString("payment_pay_order", this.getIntent()
                .getStringExtra("payment_pay_order"));
        initFragment(CheckPaymentFragment.class, arguments, "FLAG_ORDER");
    }
}
