/*
 * Shows recharge progress on top of BaseProgressFragment, which runs the queries and calls the
 * countdown callbacks using the intervals returned here. During a countdown the button shows the
 * remaining count, and a hint appears unless an error is showing. When the countdown ends, the
 * button returns to the query label. A timeout marks the result uncertain, shows a warning,
 * cancels the session's notification and turns the button into one that finishes "FLAG_RECHARGE".
 */
package com.xiaomi.payment.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.xiaomi.payment.R;
import com.xiaomi.payment.data.PaymentUtils;

public class ProgressFragment extends BaseProgressFragment {
    /**
     * Returned as is by getQueryInterval; the base fragment steps through these values between
     * queries.
     */
    private int[] QUERY_INTERVAL = new int[] { 1, 5, 10, 20, 30, 60 };

    protected TextView mProgressSummary;
    protected TextView mProgressWarning;
    protected TextView mProgressError;
    protected TextView mProgressHint;
    protected Button mButton;

    @Override
    public View doInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.mibi_recharge_progress, container, false);
        mProgressSummary = (TextView) v.findViewById(R.id.progress_summary);
        mProgressWarning = (TextView) v.findViewById(R.id.progress_warning);
        mProgressError = (TextView) v.findViewById(R.id.progress_error);
        mProgressHint = (TextView) v.findViewById(R.id.progress_hint);
        mButton = (Button) v.findViewById(R.id.button_progress);
        return v;
    }

    @Override
    public void onCountBegin(int count) {
        mButton.setText(getString(R.string.mibi_btn_count_down_auto, count));
        // The hint is hidden while an error message is visible, so the two never show at once.
        if (mProgressError.getVisibility() == View.GONE) {
            mProgressHint.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCountDown(int count) {
        mButton.setText(getString(R.string.mibi_btn_count_down_auto, count));
    }

    @Override
    public void onCountEnd(int count) {
        mProgressHint.setVisibility(View.GONE);
        mButton.setText(R.string.mibi_btn_query);
    }

    @Override
    protected int[] getQueryInterval() {
        return QUERY_INTERVAL;
    }

    @Override
    protected void gotoProgressStatus(long rechargeNumber, String errDesc, int count) {
        super.gotoProgressStatus(rechargeNumber, errDesc, count);
        String denomMibi = PaymentUtils.getSimplePrice(rechargeNumber);
        mProgressSummary.setText(getString(R.string.mibi_progress_submit_recharge_summary, denomMibi));
        setError(errDesc);
        mButton.setText(R.string.mibi_btn_query);
        // The button stays disabled in this state; the countdown callbacks change only its text.
        mButton.setEnabled(false);
    }

    @Override
    protected void gotoTimeoutFailedStatus(long rechargeNumber) {
        super.gotoTimeoutFailedStatus(rechargeNumber);
        // set intent result
        setResult(RESULT_RECHARGE_UNCERTAIN);
        // set message
        String denomMibi = PaymentUtils.getSimplePrice(rechargeNumber);
        mProgressSummary.setText(getString(R.string.mibi_progress_submit_recharge_summary, denomMibi));
        mProgressWarning.setVisibility(View.VISIBLE);
        mProgressWarning.setText(R.string.mibi_progress_warning_check_with_contact);
        setError(null);
        mButton.setText(R.string.mibi_btn_recharge_other);
        mButton.setOnClickListener(mBackClickListener);
        mButton.setEnabled(true);
        // Removes the notification keyed by the session uuid, since this screen now reports the
        // uncertain outcome itself.
        PaymentUtils.cancelNotification(getActivity(), mSession.getUuid());
    }

    private void setError(String errDesc) {
        // Every state change through setError hides the countdown hint, and an empty description
        // also hides the error view.
        mProgressHint.setVisibility(View.GONE);
        if (TextUtils.isEmpty(errDesc)) {
            mProgressError.setVisibility(View.GONE);
        } else {
            mProgressError.setVisibility(View.VISIBLE);
            mProgressError.setText(errDesc);
        }
    }

    // Actions -----------------------------------------------------------------------------------

    private View.OnClickListener mBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Finishes "FLAG_RECHARGE" with false, unlike the back handling in
            // PrepaidCardTypeFragment, which passes true.
            finish("FLAG_RECHARGE", false);
        }
    };
}
