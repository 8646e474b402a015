/*
 * Collects a prepaid card number and password for the carrier and denomination picked on the
 * previous screen, checks them against that carrier's allowed length pairs and submits the
 * recharge through PrepaidTaskAdapter. handleArguments reads the recharge method, carrier and
 * denominations from the arguments and builds a name-to-carrier map. handleOnActivityCreated then
 * shows the order text from those values and creates the adapter. The recharge button is made
 * unclickable while a request runs and clickable again on resume or on any error callback. A
 * success with a charge order id stores the denominations in session memory and opens the progress
 * result screen.
 */
package com.xiaomi.payment.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.payment.R;
import com.xiaomi.payment.base.BasePaymentTaskAdapter;
import com.xiaomi.payment.base.TaskManager;
import com.xiaomi.payment.component.FormattableEditText;
import com.xiaomi.payment.data.FormatterUtils;
import com.xiaomi.payment.data.FormatterUtils.FormatterType;
import com.xiaomi.payment.data.MemoryStorage;
import com.xiaomi.payment.data.PaymentUtils;
import com.xiaomi.payment.data.Session;
import com.xiaomi.payment.data.SortedParameter;
import com.xiaomi.payment.recharge.PrepaidCardRechargeMethod;
import com.xiaomi.payment.recharge.PrepaidCardRechargeMethod.CardPwdLen;
import com.xiaomi.payment.recharge.PrepaidCardRechargeMethod.CarrierInfo;
import com.xiaomi.payment.task.PrepaidTask;
import com.xiaomi.payment.task.PrepaidTask.Result;

import java.util.ArrayList;
import java.util.HashMap;

public class PrepaidCardNumberFragment extends BaseRechargeMethodFragment {

    private TextView mPrepaidCardOrderInfoText;
    private FormattableEditText mCardNumEdit;
    private FormattableEditText mPasswordEdit;
    private Button mRechargeButton;

    /**
     * Key into mCarriersMap; the click handler looks up this carrier's length rules with it.
     */
    private String mCarrierName;
    private String mCarrierTitle;
    /**
     * Boxed, but handleArguments fills it with getLong and a default of 0, so it is not null once
     * arguments are handled.
     */
    private Long mDenominationMibi;
    private Long mDenominationMoney;
    private ArrayList<CarrierInfo> mCarriersList;
    /**
     * Built in handleArguments from mCarriersList; if two carriers share a name, the later one
     * wins.
     */
    private HashMap<String, CarrierInfo> mCarriersMap;

    /**
     * Created in handleOnActivityCreated, the same step that attaches the click listener that uses
     * it.
     */
    private PrepaidTaskAdapter mAdapter;

    @Override
    public View doInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mibi_prepaid_card_number, container, false);
        mPrepaidCardOrderInfoText = (TextView) view.findViewById(R.id.prepaid_card_order_info);
        mCardNumEdit = (FormattableEditText) view.findViewById(R.id.number_edit);
        // The same TYPE_NORMAL is passed to FormatterUtils.clean on submit, so the formatting is
        // removed before lengths are compared.
        mCardNumEdit.setFormatType(FormatterType.TYPE_NORMAL);
        mPasswordEdit = (FormattableEditText) view.findViewById(R.id.password_edit);
        mPasswordEdit.setFormatType(FormatterType.TYPE_NORMAL);
        mRechargeButton = (Button) view.findViewById(R.id.button_recharge);
        return view;
    }

    @Override
    protected void handleOnActivityCreated(Bundle savedInstanceState) {
        super.handleOnActivityCreated(savedInstanceState);
        mPrepaidCardOrderInfoText.setText(getString(R.string.mibi_prepaid_card_order_info, mCarrierTitle,
                PaymentUtils.getSimplePrice(mDenominationMoney)));
        mRechargeButton.setOnClickListener(mRechargeClickListener);
        // The adapter is built once per activity creation and reused for every submit; start()
        // overwrites its request fields each time.
        mAdapter = new PrepaidTaskAdapter(getActivity(), getSession(), getTaskManager());
    }

    @Override
    public void doResume() {
        super.doResume();
        // Undoes the setClickable(false) done on submit, so coming back to this screen lets the
        // user submit again.
        mRechargeButton.setClickable(true);
    }

    @Override
    protected boolean handleArguments(Bundle arguments) {
        // Reads getArguments() rather than the parameter; only the parent call receives the
        // parameter.
        Bundle bundle = getArguments();
        PrepaidCardRechargeMethod rechargeMethod = (PrepaidCardRechargeMethod) bundle
                .getSerializable("payment_recharge_method");
        mCarriersList = rechargeMethod.mCarrierInfos;
        // Without a carrier list there are no length rules, so argument handling fails and the
        // parent is not called.
        if (mCarriersList == null) {
            return false;
        }

        mCarriersMap = new HashMap<String, CarrierInfo>();
        for (int i = 0; i < mCarriersList.size(); i++) {
            CarrierInfo carrier = mCarriersList.get(i);
            String name = carrier.mName;
            mCarriersMap.put(name, carrier);
        }

        mCarrierName = bundle.getString("payment_carrier");
        mCarrierTitle = bundle.getString("payment_carrier_title");
        // Missing keys give 0; a money value of 0 is later rejected by the click handler.
        mDenominationMibi = bundle.getLong("payment_denomination_mibi", 0);
        mDenominationMoney = bundle.getLong("payment_denomination_money", 0);
        return super.handleArguments(arguments);
    }

    @Override
    protected void showProgressResult(long denominationMibi, long denominationMoney, boolean showContinueRecharge) {
        MemoryStorage storage = getSession().getMemoryStorage();
        storage.put(mProcessId, "payment_denomination_mibi", denominationMibi);
        storage.put(mProcessId, "payment_denomination_money", denominationMoney);

        Bundle bundle = new Bundle();
        bundle.putBoolean("payment_show_continue_recharge", showContinueRecharge);
        bundle.putInt("payment_status", 4);
        bundle.putSerializable("payment_class", ProgressResultFragment.class);
        startRechargeFragment(bundle);
    }

    private OnClickListener mRechargeClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Checks run in this order, and each failure shows one toast and stops: carrier,
            // denomination, card number, password, length pair.
            if (TextUtils.isEmpty(mCarrierName)) {
                Toast.makeText(getActivity(), R.string.mibi_prepaid_error_carrier, Toast.LENGTH_SHORT).show();
                return;
            }

            if (mDenominationMoney <= 0) {
                Toast.makeText(getActivity(), R.string.mibi_prepaid_error_denomination, Toast.LENGTH_SHORT).show();
                return;
            }

            // Input is trimmed and then cleaned of formatting, so spaces typed by the user don't
            // count toward the length check.
            String cardNum = mCardNumEdit.getText().toString().trim();
            cardNum = FormatterUtils.clean(cardNum, FormatterType.TYPE_NORMAL);

            String password = mPasswordEdit.getText().toString().trim();
            password = FormatterUtils.clean(password, FormatterType.TYPE_NORMAL);

            if (TextUtils.isEmpty(cardNum)) {
                Toast.makeText(getActivity(), R.string.mibi_prepaid_error_card_number, Toast.LENGTH_SHORT).show();
                return;
            }

            if (TextUtils.isEmpty(password)) {
                Toast.makeText(getActivity(), R.string.mibi_prepaid_error_password, Toast.LENGTH_SHORT).show();
                return;
            }

            // check pattern by length
            boolean cardNumberPasswordValidate = false;
            // Accepts only an exact pair. For example, with pairs (15,19) and (17,18), a
            // 17-character card with an 18-character password matches the second pair, while a
            // 15-character card with an 18-character password matches neither.
            ArrayList<CardPwdLen> cardPwdLens = mCarriersMap.get(mCarrierName).mCardPwdLens;
            for (CardPwdLen item : cardPwdLens) {
                if (cardNum.length() == item.mCardLen && password.length() == item.mPwdLen) {
                    cardNumberPasswordValidate = true;
                    break;
                }
            }

            if (!cardNumberPasswordValidate) {
                Toast.makeText(getActivity(), R.string.mibi_prepaid_error_card_length, Toast.LENGTH_SHORT).show();
                return;
            }

            // disable recharge button
            mRechargeButton.setClickable(false);
            // create task
            mAdapter.start(mCarrierName, mDenominationMibi, mDenominationMoney, cardNum, password,
                    getRechargeChannel());
        }
    };

    /**
     * Holds the request values between start and onPrepareParameters, because the base adapter
     * builds the parameters through a callback.
     */
    class PrepaidTaskAdapter extends BasePaymentTaskAdapter<PrepaidTask, Void, PrepaidTask.Result> {

        private String mChannel;
        private String mCarrier;
        private long mDenominationMibi;
        private long mDenominationMoney;
        private String mCardNumber;
        private String mPassword;

        public PrepaidTaskAdapter(Context context, Session session, TaskManager manager) {
            super(context, manager, new PrepaidTask(context, session));
        }

        /**
         * Copies the values into fields that onPrepareParameters reads, then calls the base
         * start().
         */
        public void start(String carrier, long denominationMibi, long denominationMoney, String cardNum,
                String password, String channel) {
            mCarrier = carrier;
            mDenominationMibi = denominationMibi;
            mDenominationMoney = denominationMoney;
            mCardNumber = cardNum;
            mPassword = password;
            mChannel = channel;
            start();
        }

        @Override
        protected SortedParameter onPrepareParameters() {
            SortedParameter params = new SortedParameter();
            params.add("channel", mChannel);
            params.add("carrier", mCarrier);
            params.add("cardnum1", mCardNumber);
            params.add("cardnum2", mPassword);
            params.add("chargeFee", mDenominationMoney);
            // Ties the request to the process id held by the enclosing fragment.
            params.add("processId", PrepaidCardNumberFragment.this.mProcessId);
            return params;
        }

        @Override
        protected void onPreConnection() {
            showProgressDialog(getString(R.string.mibi_progress_prepaid_creating), false);
        }

        @Override
        protected boolean onPostConnection() {
            // Returning true lets the base adapter go on to its result handling after the dialog
            // closes.
            dismissProgressDialog();
            return true;
        }

        @Override
        protected void handleError(String errorDesc, int errorCode, Result result) {
            // Makes the button clickable again so the user can fix the input and retry.
            mRechargeButton.setClickable(true);
            showError(errorDesc, errorCode);
        }

        @Override
        protected void handleProcessExpiredErrorCode(String serverErrorDescWithCode, Result result) {
            mRechargeButton.setClickable(true);
            showProcessErrorDialog();
        }

        @Override
        protected boolean handleServerErrorCode(String serverErrorDescWithCode, int serverErrorCode, Result result) {
            mRechargeButton.setClickable(true);
            // Code 1988 is passed on as a general error with code 4 and marked handled by
            // returning true. Other codes return false and are left to the base adapter.
            switch (serverErrorCode) {
            case 1988:
                handleError(serverErrorDescWithCode, 4, result);
                return true;
            }
            return false;
        }

        @Override
        protected void handleSuccess(Result result) {
            // Only a non-empty charge order id moves on to the progress screen and notification;
            // otherwise this callback does nothing.
            if (!TextUtils.isEmpty(result.mChargeOrderId)) {
                showProgressResult(mDenominationMibi, mDenominationMoney, true);
                showNotification(mDenominationMibi);
            }
        }
    }
}
