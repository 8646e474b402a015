/*
 * Entry activity that checks an incoming payment order and hands it to PaymentActivity once login
 * succeeds. doPreCreate reads the order from the payment_bundle extra and stores it in mOrder for
 * the login callbacks, which either forward it or report error code 4.
 */
package com.xiaomi.payment;

import android.accounts.Account;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.xiaomi.payment.ui.PaymentActivity;

public class PaymentOrderEntryActivity extends BaseEntryActivity {

    private String mOrder;

    @Override
    protected void doPreCreate(Bundle savedInstanceState) {
        super.doPreCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("payment_bundle");
        // A missing bundle only shows a toast and finishes without notifying mResponse, unlike an
        // empty order below, which also reports error code 2.
        if (bundle == null) {
            Toast.makeText(this, getString(R.string.mibi_illegal_intent), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        String order = bundle.getString("payment_pay_order");
        if (TextUtils.isEmpty(order)) {
            Toast.makeText(this, getString(R.string.mibi_illegal_intent), Toast.LENGTH_SHORT).show();
            returnError(2, getString(R.string.mibi_illegal_intent));
            finish();
            return;
        }
        mOrder = order;
    }

    @Override
    protected String getEntryName() {
        return "PaymentOrderEntry";
    }

    @Override
    protected void doLoginSuccess(Account account) {
        Intent i = new Intent(this, PaymentActivity.class);
        i.putExtra("payment_pay_order", mOrder);
        i.putExtra("payment_entry", true);
        startActivity(i);
        finish();
    }

    @Override
    public void doLoginFailed(int errorCode, String error) {
        returnError(4, "login failed");
        finish();
    }

    /**
     * The error is passed on only when mResponse exists and canResponse allows it; otherwise it is
     * dropped silently.
     */
    private void returnError(int errorCode, String error) {
        if (mResponse != null && mResponse.canResponse()) {
            mResponse.onError(errorCode, error);
        }
    }

}
