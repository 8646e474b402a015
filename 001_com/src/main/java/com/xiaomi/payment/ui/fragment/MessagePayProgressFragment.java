/*
 * Shows the waiting screen for a recharge whose confirmation is polled by the base class. The
 * goods and denomination lines are filled once the activity exists. The base class reads the query
 * intervals from getQueryInterval and then drives the count callbacks and the goto*Status methods.
 * A countdown runs on a disabled button. On timeout the result becomes uncertain, the button turns
 * into an enabled back action, and the session's notification is cancelled.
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

public class MessagePayProgressFragment extends BaseProgressFragment {
    private TextView mGoodsInfo;
    private TextView mDenomMoney;
    private TextView mProgressError;
    private Button mButton;

    /**
     * Passed to the base class through getQueryInterval: five entries, the last double the others;
     * the base class decides how each is consumed.
     */
    private int[] QUERY_INTERVAL = new int[] {
            30, 30, 30, 30, 60
    };

    /**
     * Attached only in gotoTimeoutFailedStatus, so the button does nothing before the timeout;
     * finishes with the "FLAG_RECHARGE" key set to false.
     */
    private View.OnClickListener mBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish("FLAG_RECHARGE", false);

        }
    };

    @Override
    public View doInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.mibi_msg_pay_progress, container, false);
        mGoodsInfo = (TextView) v.findViewById(R.id.goods_info);
        mDenomMoney = (TextView) v.findViewById(R.id.denom);
        mProgressError = (TextView) v.findViewById(R.id.progress_error);
        mButton = (Button) v.findViewById(R.id.button_progress);
        // Stays disabled through the countdown; only gotoTimeoutFailedStatus enables it.
        mButton.setEnabled(false);

        return v;
    }

    @Override
    protected void handleOnActivityCreated(Bundle savedInstanceState) {
        super.handleOnActivityCreated(savedInstanceState);


        mGoodsInfo.setText(getResources().getString(R.string.mibi_msg_telecom_order_goods, PaymentUtils.getSimplePrice(mRechargeDenomMibi)));
        mDenomMoney.setText(getResources().getString(R.string.mibi_msg_telecom_order_denom, PaymentUtils.getSimplePrice(mRechargeDenomMoney)));

    }

    @Override
    protected void onCountBegin(int seconds) {
        // Begin and tick use the same formatted string, so the label looks the same whether the
        // count has just started or is running.
        mButton.setText(getString(R.string.mibi_btn_wait_confirm_count, seconds));
    }

    @Override
    protected void onCountDown(int seconds) {
        mButton.setText(getString(R.string.mibi_btn_wait_confirm_count, seconds));
    }

    @Override
    protected void onCountEnd(int seconds) {
        // Drops the number and shows a plain waiting label until a status change replaces it.
        mButton.setText(R.string.mibi_btn_wait_confirm);
    }

    @Override
    protected int[] getQueryInterval() {
        return QUERY_INTERVAL;
    }

    @Override
    protected void gotoProgressStatus(long denomMibi, String errDesc, int nextQueryInterval) {
        super.gotoProgressStatus(denomMibi, errDesc, nextQueryInterval);
        // An empty or null errDesc hides the error line, so a clean poll clears an earlier
        // message.
        setError(errDesc);
    }

    @Override
    protected void gotoTimeoutFailedStatus(long denomMibi) {
        super.gotoTimeoutFailedStatus(denomMibi);

        // Set before the UI changes so the caller sees the uncertain result even if the user
        // leaves some other way.
        setResult(RESULT_RECHARGE_UNCERTAIN);

        setError(getString(R.string.mibi_progress_warning_check_with_contact));
        mButton.setEnabled(true);
        mButton.setText(R.string.mibi_btn_back);
        mButton.setOnClickListener(mBackClickListener);
        // The notification is keyed by the session uuid, the same id used wherever it was posted.
        PaymentUtils.cancelNotification(getActivity(), mSession.getUuid());
    }

    /**
     * TextUtils.isEmpty treats null as empty, so null hides the view with GONE rather than showing
     * blank text.
     */
    private void setError(String errDesc) {
        if (TextUtils.isEmpty(errDesc)) {
            mProgressError.setVisibility(View.GONE);
        } else {
            mProgressError.setVisibility(View.VISIBLE);
            mProgressError.setText(errDesc);
        }
    }
}
