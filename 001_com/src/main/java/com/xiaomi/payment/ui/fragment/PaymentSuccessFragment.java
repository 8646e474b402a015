/*
 * Shows a payment success message with the paid price and a close button that counts down from
 * WAIT_TIME and then finishes the hosting activity. The price comes from arguments read in
 * handleArguments and is put into the text when the view is inflated. doActivityCreated starts the
 * countdown, and its listener relabels the button on each tick and clicks it at the end. Back
 * press and countdown end both go through the button's click listener, so the activity is finished
 * in one place.
 */
package com.xiaomi.payment.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.payment.R;
import com.xiaomi.payment.base.BaseFragment;
import com.xiaomi.payment.component.AutoCountDownButton;
import com.xiaomi.payment.data.PaymentUtils;

public class PaymentSuccessFragment extends BaseFragment {
    private static final int WAIT_TIME = 5;

    private long mOrderPrice;

    private TextView mSuccessPromptText;
    private AutoCountDownButton mCloseButton;

    @Override
    public View doInflateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.mibi_payment_success, null);

        mSuccessPromptText = (TextView) v.findViewById(R.id.text_result_success);
        mCloseButton = (AutoCountDownButton) v.findViewById(R.id.button_close);

        // Relies on handleArguments having already set mOrderPrice before inflation.
        mSuccessPromptText.setText(getResources().getString(
                R.string.mibi_payment_success_label,
                PaymentUtils.getSimplePrice(mOrderPrice)));

        mCloseButton.setOnClickListener(mCloseButtonListener);

        return v;
    }

    @Override
    protected boolean handleArguments(Bundle arguments) {
        // A missing price argument shows as 0.
        mOrderPrice = arguments.getLong("payment_price", 0);
        return super.handleArguments(arguments);
    }

    @Override
    public void doActivityCreated(Bundle savedInstanceState) {
        super.doActivityCreated(savedInstanceState);

        setTitle(R.string.mibi_payment_success_title);

        setShowBack(false);

        // The label is set before startTick so the full count of 5 appears at once.
        mCloseButton.setText(mActivity.getString(
                R.string.mibi_button_count_down_finish, Integer
                        .valueOf(WAIT_TIME)));
        mCloseButton.setTickNum(WAIT_TIME);
        mCloseButton.startTick();
        mCloseButton.setCountDownListener(mButtonCountListener);
    }

    @Override
    public void doBackPressed() {
        super.doBackPressed();
        // Routes back presses through the same close path as a tap or the end of the countdown.
        mCloseButton.performClick();
    }

    AutoCountDownButton.CountDownListener mButtonCountListener = new AutoCountDownButton.CountDownListener() {

        @Override
        public void onCountDownStart() {
            mCloseButton.setText(mActivity.getString(
                    R.string.mibi_button_count_down_finish, Integer
                            .valueOf(WAIT_TIME)));
        }

        @Override
        public void onCountDownProgress(int count) {
            mCloseButton.setText(mActivity.getString(
                    R.string.mibi_button_count_down_finish, Integer
                            .valueOf(count)));
        }

        @Override
        public void onCountDownEnd() {
            mCloseButton.performClick();
        }
    };

    View.OnClickListener mCloseButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The countdown can end after the fragment is detached, when getActivity returns null.
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    };
}
