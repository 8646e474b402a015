/*
 * Pays an order from the mibi balance, optionally adding a mibi gift card and a partner gift card
 * the server allows. Each card counts only when the server allows it (mUse*) and the user has its
 * checkbox ticked (mChoose*); getAvailable sums them and the pay button shows any shortfall. After
 * a successful risk check, a shortfall sends the user to recharge with the settings saved in
 * session memory. Otherwise DoPaymentTaskAdapter sends the payment, maps server error codes, and
 * on success opens the success screen and finishes.
 */
package com.xiaomi.payment.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.xiaomi.payment.R;
import com.xiaomi.payment.base.BasePaymentTaskAdapter;
import com.xiaomi.payment.base.TaskManager;
import com.xiaomi.payment.data.MemoryStorage;
import com.xiaomi.payment.data.PaymentUtils;
import com.xiaomi.payment.data.Session;
import com.xiaomi.payment.data.SortedParameter;
import com.xiaomi.payment.entry.EntryManager;
import com.xiaomi.payment.task.BaseCheckRiskAndPayTask;
import com.xiaomi.payment.task.DoPaymentTask;
import com.xiaomi.payment.ui.PaymentCommonActivity;

/**
 * 米币支付
 */
public class MibiPaymentOrderFragment extends PaymentOrderInfoFragment {

    private long mBalance;

    private CheckBox mBalanceCheckBox;
    private TextView mBalanceValueText;

    private View mMibiGiftcard;
    private CheckBox mMibiGiftcardCheckBox;
    private TextView mMibiGiftcardLabelText;
    private TextView mMibiGiftcardValueText;
    private long mGiftcardValue;

    private View mPartnerGiftcard;
    private CheckBox mPartnerGiftcardCheckBox;
    private TextView mPartnerGiftcardNameText;
    private TextView mPartnerGiftcardValueText;
    private long mPartnerGiftcardValue;
    private String mPartnerGiftcardName;

    /**
     * Set from the order info: whether the server allows each card at all.
     */
    private boolean mUseMibiGiftcard;
    private boolean mUsePartnerGiftcard;
    /**
     * Set from the checkboxes: whether the user currently wants each card; a card counts only when
     * both of its flags are true.
     */
    private boolean mChooseMibiGiftcard;
    private boolean mChoosePartnerGiftcard;

    /**
     * Both checkboxes share this listener; every change recomputes the pay button through
     * updatePayStatus.
     */
    private CompoundButton.OnCheckedChangeListener mCheckedChangeListener =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (buttonView == mMibiGiftcardCheckBox) {
                        mChooseMibiGiftcard = isChecked;
                        String giftcardLabelText = getString(R.string.mibi_giftcard_payment);
                        // Ticking the mibi gift card swaps its label for the "with append" string;
                        // unticking restores the plain one.
                        if (isChecked) {
                            giftcardLabelText = getString(R.string.mibi_giftcard_payment_with_append);
                        }
                        mMibiGiftcardLabelText.setText(giftcardLabelText);
                    } else if (buttonView == mPartnerGiftcardCheckBox) {
                        mChoosePartnerGiftcard = isChecked;
                    }
                    updatePayStatus();
                }
            };

    /**
     * Clicking a whole card row flips its checkbox, which fires the change listener above.
     */
    private View.OnClickListener mClickedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mMibiGiftcard == v) {
                mMibiGiftcardCheckBox.setChecked(!mMibiGiftcardCheckBox.isChecked());
            } else if (mPartnerGiftcard == v) {
                mPartnerGiftcardCheckBox.setChecked(!mPartnerGiftcardCheckBox.isChecked());
            }
        }
    };

    @Override
    public View doInflateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = super.doInflateView(inflater, container, savedInstanceState);

        // Only the balance pay type is shown on this screen; the inherited alternative pay type
        // view is hidden.
        mOtherPayTypeView.setVisibility(View.GONE);
        mBalancePayTypeView.setVisibility(View.VISIBLE);

        mBalanceValueText = (TextView) v.findViewById(R.id.text_mibi_balance_value);
        mBalanceCheckBox = (CheckBox) v.findViewById(R.id.checkbox_mibi_balance);

        mMibiGiftcard = v.findViewById(R.id.mibi_giftcard);
        mMibiGiftcardCheckBox = (CheckBox) v.findViewById(R.id.checkbox_mibi_giftcard);
        mMibiGiftcardLabelText = (TextView) v.findViewById(R.id.checkbox_mibi_giftcard_label);
        mMibiGiftcardValueText = (TextView) v.findViewById(R.id.text_mibi_giftcard_value);

        mPartnerGiftcard = v.findViewById(R.id.partner_giftcard);
        mPartnerGiftcardCheckBox = (CheckBox) v.findViewById(R.id.checkbox_partner_giftcard);
        mPartnerGiftcardNameText = (TextView) v.findViewById(R.id.text_partner_giftcard_name);
        mPartnerGiftcardValueText = (TextView) v.findViewById(R.id.text_partner_giftcard_value);

        mMibiGiftcardCheckBox.setOnCheckedChangeListener(mCheckedChangeListener);
        mPartnerGiftcardCheckBox.setOnCheckedChangeListener(mCheckedChangeListener);
        mMibiGiftcard.setOnClickListener(mClickedListener);
        mPartnerGiftcard.setOnClickListener(mClickedListener);

        return v;
    }

    @Override
    protected boolean handleArguments(Bundle arguments) {
        // The super result is ignored and true is always returned; with no order info, every
        // amount stays 0 and every flag false.
        super.handleArguments(arguments);
        if (mOrderInfo != null) {
            mBalance = mOrderInfo.mBalance;
            mGiftcardValue = mOrderInfo.mGiftcardValue;
            mPartnerGiftcardValue = mOrderInfo.mPartnerGiftcardValue;
            mUseMibiGiftcard = mOrderInfo.mUseGiftcard;
            mUsePartnerGiftcard = mOrderInfo.mUsePartnerGiftcard;
            mPartnerGiftcardName = mOrderInfo.mPartnerGiftcardName;
        }
        return true;
    }

    @Override
    public void doActivityCreated(Bundle savedInstanceState) {
        super.doActivityCreated(savedInstanceState);

        setTitle(R.string.mibi_balance_payment_title);

        // Runs before updatePayStatus so the card choices are settled when the button label is
        // first computed.
        updateBalance();
        updatePayStatus();
    }

    @Override
    protected void updatePayStatus() {
        // Example: order 1000, balance 300, mibi gift card 200 chosen gives available 500 and
        // remain 500, so the button shows the remaining amount. If available is at least 1000, the
        // value is zero or negative and the plain pay label is used.
        long payRemainValue = getRechargePrice();
        if (payRemainValue > 0) {
            mPayButton.setText(getString(R.string.mibi_label_pay_remain, PaymentUtils
                    .getSimplePrice(payRemainValue)));
        } else {
            mPayButton.setText(getString(R.string.mibi_button_pay));
        }
        super.updatePayStatus();
    }

    @Override
    protected void handleRiskCheckSuccess(BaseCheckRiskAndPayTask.Result result) {
        // Decides with the current checkbox choices: a shortfall goes to recharge, otherwise
        // payment starts; onRiskCheckSuccess makes the same choice.
        if (!isBalanceEnough()) {
            startRecharge();
        } else {
            startPay();
        }
    }

    /**
     * First hides both card rows and unticks them. Unticking a ticked box fires the listener,
     * which clears its mChoose flag. Each card then reappears, ticked by default, only if the
     * server allows it and its value is above 0. This reset also runs after server code 2001, so
     * the user's earlier choices are replaced by the defaults.
     */
    private void updateBalance() {
        String balanceStr = PaymentUtils.getSimplePrice(mBalance);
        mBalanceValueText.setText(balanceStr);
        mBalanceCheckBox.setVisibility(View.GONE);
        mMibiGiftcard.setVisibility(View.GONE);
        mPartnerGiftcard.setVisibility(View.GONE);
        mMibiGiftcardCheckBox.setChecked(false);
        mPartnerGiftcardCheckBox.setChecked(false);

        if (mUseMibiGiftcard && mGiftcardValue > 0) {
            // The balance checkbox is shown only when at least one card row is shown.
            mBalanceCheckBox.setVisibility(View.VISIBLE);
            mMibiGiftcard.setVisibility(View.VISIBLE);
            String giftcardStr = PaymentUtils.getSimplePrice(mGiftcardValue);
            mMibiGiftcardValueText.setText(giftcardStr);
            mMibiGiftcardCheckBox.setChecked(true);
            mChooseMibiGiftcard = true;
        }

        if (mUsePartnerGiftcard && mPartnerGiftcardValue > 0) {
            mBalanceCheckBox.setVisibility(View.VISIBLE);
            mPartnerGiftcard.setVisibility(View.VISIBLE);
            String partnerGiftcardStr = PaymentUtils.getSimplePrice(mPartnerGiftcardValue);
            mPartnerGiftcardNameText.setText(mPartnerGiftcardName);
            mPartnerGiftcardValueText.setText(partnerGiftcardStr);
            mPartnerGiftcardCheckBox.setChecked(true);
            mChoosePartnerGiftcard = true;
        }
    }

    private boolean isBalanceEnough() {
        // Uses >=, so an available total equal to the price counts as enough and no recharge is
        // needed.
        return getAvailable() >= mOrderPrice;
    }

    private long getAvailable() {
        long total = mBalance;
        if (mUseMibiGiftcard && mChooseMibiGiftcard) {
            total += mGiftcardValue;
        }
        if (mUsePartnerGiftcard && mChoosePartnerGiftcard) {
            total += mPartnerGiftcardValue;
        }
        return total;
    }

    /**
     * Can be zero or negative when the available total covers the price; callers act on it only
     * when it is positive.
     */
    private long getRechargePrice() {
        long available = getAvailable();
        long diff = mOrderPrice - available;
        return diff;
    }

    private void startRecharge() {
        // Everything the recharge flow needs is stored in session memory under mProcessId; only
        // the process id travels in the arguments.
        MemoryStorage storage = getSession().getMemoryStorage();
        storage.put(mProcessId, "payment_recharge_and_pay", true);
        long price = getRechargePrice();
        // With the example numbers this stores 500, the shortfall after the chosen cards, not the
        // full order price.
        storage.put(mProcessId, "payment_price", price);
        storage.put(mProcessId, "payment_use_giftcard", mUseMibiGiftcard && mChooseMibiGiftcard);
        storage.put(mProcessId, "payment_use_partner_giftcard", mUsePartnerGiftcard
                && mChoosePartnerGiftcard);
        storage.put(mProcessId, "show_pattern_verify", false);

        Bundle arguments = new Bundle();
        arguments.putString("process_id", mProcessId);
        // Enters the "mibi.recharge" entry with request code 0.
        EntryManager.getInstance().enterForResult("mibi.recharge", this, arguments, 0);
    }

    @Override
    protected void startPay() {
        // A new adapter and task are built for every payment attempt.
        DoPaymentTaskAdapter dopaymentAdapter = new DoPaymentTaskAdapter(getActivity(),
                mSession, mTaskManager);
        // Each flag is the logical AND of permission and choice, matching what getAvailable
        // counted.
        dopaymentAdapter.start(mUseMibiGiftcard && mChooseMibiGiftcard, mUsePartnerGiftcard
                && mChoosePartnerGiftcard);
    }

    @Override
    protected void onRiskCheckSuccess() {
        if (!isBalanceEnough()) {
            startRecharge();
        } else {
            startPay();
        }
    }

    private class DoPaymentTaskAdapter extends
            BasePaymentTaskAdapter<DoPaymentTask, Void, DoPaymentTask.Result> {

        protected boolean mUseGiftcard;
        protected boolean mUsePartnerGiftcard;

        public DoPaymentTaskAdapter(Context context, Session session, TaskManager taskManager) {
            super(context, taskManager, new DoPaymentTask(context, session));
        }

        public void start(boolean useGiftcard, boolean usePartnerGiftcard) {
            // Stored before super.start() so that onPrepareParameters, which runs during the
            // start, reads these values.
            mUseGiftcard = useGiftcard;
            mUsePartnerGiftcard = usePartnerGiftcard;

            super.start();
        }

        @Override
        protected SortedParameter onPrepareParameters() {
            SortedParameter params = new SortedParameter();
            params.add("processId", mProcessId);
            params.add("useGiftcard", mUseGiftcard);
            params.add("usePartnerGiftcard", mUsePartnerGiftcard);
            return params;
        }

        @Override
        protected void onPreConnection() {
            // The card checkboxes are disabled while the request is running, so the choice sent
            // cannot drift from the one shown; onPostConnection enables them again.
            mErrorInfoText.setVisibility(View.INVISIBLE);
            mPayButton.startProgress();
            mMibiGiftcardCheckBox.setEnabled(false);
            mPartnerGiftcardCheckBox.setEnabled(false);
        }

        @Override
        protected boolean onPostConnection() {
            mErrorInfoText.setVisibility(View.INVISIBLE);
            mPayButton.stopProgress();
            mMibiGiftcardCheckBox.setEnabled(true);
            mPartnerGiftcardCheckBox.setEnabled(true);
            return true;
        }

        @Override
        protected void handleAccountFrozenErrorCode(String serverErrorDescWithCode,
                com.xiaomi.payment.task.DoPaymentTask.Result result) {
            // Replaces the pay button with the call button after the base handling.
            super.handleAccountFrozenErrorCode(serverErrorDescWithCode, result);
            mCallButton.setVisibility(View.VISIBLE);
            mPayButton.setVisibility(View.GONE);
        }

        @Override
        protected void handleError(String errorDesc, int errorCode, DoPaymentTask.Result result) {
            mErrorInfoText.setVisibility(View.VISIBLE);
            mErrorInfoText.setText(errorDesc);
            // Passes the local error code and the server's raw result text on to markError.
            markError(errorCode, errorDesc, result.mResult);
        }

        @Override
        protected boolean handleServerErrorCode(String serverErrorDescWithCode,
                int serverErrorCode, DoPaymentTask.Result result) {
            boolean success = true;
            // Code 2001 reloads balance and card values from the response and redraws the screen,
            // so the shortfall is recomputed on the new numbers. Codes 1986, 1990 and 1991 map to
            // local errors 7, 8 and 13. Any other code returns false and is left to the base
            // class.
            if (serverErrorCode == 2001) {
                mBalance = result.mBalance;
                mGiftcardValue = result.mGiftcardValue;
                mPartnerGiftcardValue = result.mPartnerGiftcardValue;
                updateBalance();
                updatePayStatus();
                mErrorInfoText.setVisibility(View.VISIBLE);
                mErrorInfoText.setText(getString(R.string.mibi_error_mili_summary));
            } else if (serverErrorCode == 1986) {
                handleError(serverErrorDescWithCode, 7, result);
            } else if (serverErrorCode == 1990) {
                handleError(serverErrorDescWithCode, 8, result);
            } else if (serverErrorCode == 1991) {
                handleError(serverErrorDescWithCode, 13, result);
            } else {
                success = false;
            }
            return success;
        }

        @Override
        protected void handleProcessExpiredErrorCode(String serverErrorDescWithCode, DoPaymentTask.Result result) {
            showProcessErrorDialog();
        }

        @Override
        protected void handleSuccess(DoPaymentTask.Result result) {
            Bundle arguments = new Bundle();
            // The success screen receives the full order price, not the amount paid from the
            // balance.
            arguments.putLong("payment_price", mOrderPrice);
            startFragment(PaymentSuccessFragment.class, arguments, null,
                    PaymentCommonActivity.class);

            Bundle bundle = new Bundle();
            // The server's result string is returned to the caller under "payment_result".
            bundle.putString("payment_result", result.mResult);
            setResult(RESULT_PAY_SUCCESS, bundle);

            finish();
        }

    }
}
