/*
 * Abstract order screen of the payment flow: it reads a process id and a checked order from its
 * arguments, shows the order title and price, and runs a server risk check when the pay button is
 * pressed. The check runs through CheckRiskTaskAdapter, whose error codes funnel into
 * handleRiskCheckError. That method may change the buttons, open a password or SMS verification
 * fragment, or ask the user to bind a phone. Those fragments answer in doFragmentResult, which
 * leads either to onRiskCheckSuccess or back into handleRiskCheckError. Subclasses supply the
 * success handlers and startPay, and recharge outcomes arriving in doActivityResult are mapped
 * onto this screen's own result codes.
 */
package com.xiaomi.payment.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.payment.R;
import com.xiaomi.payment.base.BasePaymentTaskAdapter;
import com.xiaomi.payment.base.TaskManager;
import com.xiaomi.payment.component.ProgressButton;
import com.xiaomi.payment.data.PaymentUtils;
import com.xiaomi.payment.data.Session;
import com.xiaomi.payment.data.SortedParameter;
import com.xiaomi.payment.task.BaseCheckPaymentTask;
import com.xiaomi.payment.task.BaseCheckRiskAndPayTask;
import com.xiaomi.payment.task.CheckRiskTask;

public abstract class PaymentOrderInfoFragment extends BaseProcessFragment {

    /**
     * Shared by the password and SMS verification fragments, so doFragmentResult cannot tell which
     * one answered and treats both the same way.
     */
    private static final int REQUEST_CODE_RISK_CHECK = 1;

    // outer parameters //
    protected BaseCheckPaymentTask.Result mOrderInfo;
    /**
     * Sent as the only risk check parameter and forwarded to the SMS verification fragment.
     */
    protected String mProcessId;

    // UI and state //
    private TextView mOrderNameText;
    private TextView mOrderPriceValueText;
    protected TextView mErrorInfoText;
    protected ProgressButton mPayButton;
    protected Button mCallButton;

    protected View mBalancePayTypeView;
    protected View mOtherPayTypeView;

    protected TaskManager mTaskManager;

    private String mOrderTitle;
    /**
     * Stays 0, and the title stays null, when the arguments carry no order result.
     */
    protected long mOrderPrice;

    /**
     * Codes passed to setResult for the caller; only the canceled code reuses the platform value,
     * the others are 1000 to 1003.
     */
    public static int RESULT_PAY_CANCELED = Activity.RESULT_CANCELED;
    public static int RESULT_PAY_SUCCESS = 1000;
    public static int RESULT_PAY_ERROR = 1001;
    public static int RESULT_PAY_REFRESH = 1002;
    /**
     * Expected from the verification fragments together with the "payment_error" int and the
     * "payment_risk_result" object in the result data.
     */
    public static int RESULT_CHECK_RISK_ERROR = 1003;

    @Override
    public void doCreate(Bundle savedInstanceState) {
        super.doCreate(savedInstanceState);
        setShowBack(false);
    }

    @Override
    protected boolean handleArguments(Bundle arguments) {
        mProcessId = arguments.getString("process_id");

        mOrderInfo = (BaseCheckPaymentTask.Result) arguments
                .getSerializable("payment_check_order_result");

        if (mOrderInfo != null) {
            mOrderTitle = mOrderInfo.mOrderTitle;
            mOrderPrice = mOrderInfo.mOrderPrice;
        }

        // Captured once so that every risk check adapter created on a pay click runs on the same
        // task manager.
        mTaskManager = getTaskManager();

        return super.handleArguments(arguments);
    }

    @Override
    public View doInflateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.mibi_payment, null);

        mOrderNameText = (TextView) v.findViewById(R.id.text_order_name);
        mOrderPriceValueText = (TextView) v
                .findViewById(R.id.text_order_price_value);

        mBalancePayTypeView = v.findViewById(R.id.mibi_type);
        mOtherPayTypeView = v.findViewById(R.id.other_pay);

        mErrorInfoText = (TextView) v.findViewById(R.id.error_info);

        mCallButton = (Button) v.findViewById(R.id.button_call);

        // On pads the call button opens a dialog showing the service number; on other devices it
        // dials through PaymentUtils.
        if (!PaymentUtils.isPad()) {
            mCallButton.setOnClickListener(mPhoneCallClickListener);
        } else {
            mCallButton.setOnClickListener(mPadCallClickListener);
        }

        mPayButton = (ProgressButton) v.findViewById(R.id.button_pay);
        mPayButton.setOnClickListener(mPayClickListener);

        return v;
    }

    /**
     * Empty hook called at the end of doActivityCreated, after title and price are bound, so
     * overrides can rely on every view field being set.
     */
    protected void updatePayStatus() {

    }

    @Override
    public void doActivityCreated(Bundle savedInstanceState) {
        super.doActivityCreated(savedInstanceState);

        // Needs both doInflateView, for the text views, and handleArguments, for title and price,
        // to have run first.
        mOrderNameText.setText(mOrderTitle);
        String priceSummary = PaymentUtils.getSimplePrice(mOrderPrice);
        mOrderPriceValueText.setText(priceSummary);

        updatePayStatus();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // A phone turning landscape hides the action bar, a pad in landscape or any device in
        // portrait shows it, and an undefined orientation leaves it as it was.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
                && !PaymentUtils.isPad()) {
            setShowActionBar(false);
        } else if (newConfig.orientation != Configuration.ORIENTATION_UNDEFINED) {
            setShowActionBar(true);
        }
    }

    protected abstract void onRiskCheckSuccess();

    /**
     * Returns true only for 1985, 7001 and 7002, where a follow-up screen or dialog was opened;
     * code 9 swaps the pay button for the call button yet still returns false, like every unlisted
     * code. The result object is dereferenced for 7001 and 7002, so those codes need a non-null
     * result.
     */
    protected boolean handleRiskCheckError(int serverErrorCode,
            BaseCheckRiskAndPayTask.Result result) {
        if (serverErrorCode == 9) {
            // account frozen: offer the service call instead of paying
            mCallButton.setVisibility(View.VISIBLE);
            mPayButton.setVisibility(View.GONE);
            return false;
        } else if (serverErrorCode == 1985) {
            // The password fragment gets no arguments; its answer returns through doFragmentResult
            // under the shared request code.
            startFragmentForResult(PaymentCheckPasswordFragment.class, null,
                    REQUEST_CODE_RISK_CHECK, null);
        } else if (serverErrorCode == 7001) {
            Bundle args = new Bundle();
            args.putString("process_id", mProcessId);
            args.putString("payment_phone_num", result.mPhoneNum);
            startFragmentForResult(PaymentVerifySMSCodeFragment.class, args,
                    REQUEST_CODE_RISK_CHECK, null);
        } else if (serverErrorCode == 7002) {
            showNeedBindPhoneDialog(result.mBindPhoneUrl);
        } else {
            return false;
        }

        return true;
    }

    private void showNeedBindPhoneDialog(final String url) {
        this.showSimpleAlertDialog(
                this.getString(R.string.mibi_title_bind_phone),
                this.getString(R.string.mibi_summary_bind_phone),
                this.getString(R.string.mibi_button_bind_phone),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Falls back to PaymentUtils.URL_BIND_PHONE when the server sent a null or
                        // empty URL.
                        String openUrl = TextUtils.isEmpty(url)?PaymentUtils.URL_BIND_PHONE:url;
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(openUrl));
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        startActivity(intent);
                    }
                });
    }

    private View.OnClickListener mPhoneCallClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            PaymentUtils.dialService(getActivity());
        }
    };

    // used on pads: shows the service phone number instead of dialing
    private View.OnClickListener mPadCallClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            showCustomerServicePhoneDialog();
        }

    };

    private void showCustomerServicePhoneDialog() {
        // The displayed number is a literal appended to the localized label, not a value read from
        // a resource.
        String summary = getString(R.string.mibi_summary_custom_service_phone)
                + "400-555-0100";
        this.showSimpleAlertDialog(
                getString(R.string.mibi_title_custom_service_phone), summary,
                getString(R.string.mibi_button_custom_service_phone),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    // ============== start check risk ============== //

    private View.OnClickListener mPayClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            startCheckRisk();
        }
    };

    /**
     * A new adapter and task are built on every click, using the session current at that moment.
     */
    private void startCheckRisk() {
        CheckRiskTaskAdapter checkRiskTaskAdapter = new CheckRiskTaskAdapter(
                getActivity(), mSession, mTaskManager);
        checkRiskTaskAdapter.start();
    }

    /**
     * Drives one risk check: onPreConnection starts the button's progress, onPostConnection stops
     * it, server error codes go to handleRiskCheckError, and success is handed to the subclass
     * through handleRiskCheckSuccess.
     */
    protected class CheckRiskTaskAdapter
            extends
            BasePaymentTaskAdapter<CheckRiskTask, Void, BaseCheckRiskAndPayTask.Result> {
        public CheckRiskTaskAdapter(Context ctx, Session session,
                TaskManager taskManager) {
            super(ctx, taskManager, new CheckRiskTask(ctx, session));
        }

        @Override
        protected SortedParameter onPrepareParameters() {
            SortedParameter sp = new SortedParameter();
            sp.add("processId", mProcessId);
            return sp;
        }

        @Override
        protected void onPreConnection() {
            // Hides any error text left from an earlier attempt before the new request starts.
            mErrorInfoText.setVisibility(View.INVISIBLE);
            mPayButton.startProgress();
        }

        @Override
        protected boolean onPostConnection() {
            mErrorInfoText.setVisibility(View.INVISIBLE);
            mPayButton.stopProgress();
            return true;
        }

        @Override
        protected boolean handleServerErrorCode(String desc, int errorCode,
                BaseCheckRiskAndPayTask.Result errorResult) {

            return handleRiskCheckError(errorCode, errorResult);

        }

        @Override
        protected void handleAccountFrozenErrorCode(String desc,
                BaseCheckRiskAndPayTask.Result errorResult) {
            super.handleAccountFrozenErrorCode(desc, errorResult);
            // Reuses the code 9 branch so a frozen account gets the call button in place of the
            // pay button.
            handleRiskCheckError(9, errorResult);
        }

        @Override
        protected void handleProcessExpiredErrorCode(String desc,
                BaseCheckRiskAndPayTask.Result errorResult) {
            // An expired process only shows the dialog; no error result is recorded here.
            showProcessErrorDialog();
        }

        @Override
        protected void handleError(String errorTip, int errorCode,
                BaseCheckRiskAndPayTask.Result errorResult) {
            mErrorInfoText.setVisibility(View.VISIBLE);
            mErrorInfoText.setText(errorTip);

            // Records the error as this screen's result, so if the screen closes the caller
            // receives RESULT_PAY_ERROR with the code and tip.
            markError(errorCode, errorTip, null);
        }

        @Override
        protected void handleSuccess(BaseCheckRiskAndPayTask.Result object) {
            handleRiskCheckSuccess(object);
        }
    };

    protected abstract void handleRiskCheckSuccess(BaseCheckRiskAndPayTask.Result object);

    @Override
    public void doFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.doFragmentResult(requestCode, resultCode, data);

        // Only risk check answers are handled here; other request codes are left to the
        // superclass. Any result code other than OK or RESULT_CHECK_RISK_ERROR is ignored.
        if (requestCode == REQUEST_CODE_RISK_CHECK) {
            if (resultCode == Activity.RESULT_OK) {
                onRiskCheckSuccess();
            } else if (resultCode == RESULT_CHECK_RISK_ERROR) {
                // The data bundle is read without a null check, so the verification fragments must
                // supply it with this code.
                int error = data.getInt("payment_error");
                BaseCheckRiskAndPayTask.Result riskResult = (BaseCheckRiskAndPayTask.Result) data
                        .getSerializable("payment_risk_result");

                handleRiskCheckError(error, riskResult);
            }
        }
    }

    // ============== start pay ============== //
    protected abstract void startPay();

    // ============== handle pay result ============== //
    protected static final int REQUEST_CODE_RECHARGE = 0;

    /**
     * Maps each recharge outcome onto a payment result: cancel, error and failure set a result but
     * keep the screen open, while every success or uncertain case also finishes it.
     */
    @Override
    public void doActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v(toString(), this + ".doActivityResult, requestCode = "
                + requestCode + ",resultCode = " + resultCode);
        super.doActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_RECHARGE) {
            // Only the result is set; the user stays on this screen and can try again.
            if (resultCode == BaseRechargeFragment.RESULT_RECHARGE_CANCELED) {
                setResult(RESULT_PAY_CANCELED);
            } else if (resultCode == BaseRechargeFragment.RESULT_RECHARGE_ERROR) {
                String msg = getString(R.string.mibi_progress_error_pay_title)
                        + ":Recharge process Fail";
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                // Recharge extras are forwarded unchanged, which needs data to be non-null for
                // this code.
                Bundle extras = data.getExtras();
                setResult(RESULT_PAY_ERROR, extras);
            } else if (resultCode == BaseRechargeFragment.RESULT_RECHARGE_FAILED) {
                String msg = getString(R.string.mibi_progress_error_pay_title)
                        + ":Recharge result Fail";
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                Bundle extras = data.getExtras();
                setResult(RESULT_PAY_ERROR, extras);
            } else if (resultCode == BaseRechargeFragment.RESULT_RECHARGE_SUCCESS) {
                // A recharge without a payment reports RESULT_PAY_REFRESH; only
                // RESULT_RECHARGE_SUCCESS_PAY_SUCCESS reports RESULT_PAY_SUCCESS.
                setResult(RESULT_PAY_REFRESH);
                finish();
            } else if (resultCode == BaseRechargeFragment.RESULT_RECHARGE_UNCERTAIN) {
                String msg = getString(R.string.mibi_progress_error_pay_title)
                        + ":Recharge result uncertain";
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                setResult(RESULT_PAY_REFRESH);
                finish();
            } else if (resultCode == BaseRechargeFragment.RESULT_RECHARGE_SUCCESS_PAY_SUCCESS) {
                Bundle extras = data.getExtras();
                setResult(RESULT_PAY_SUCCESS, extras);
                finish();
            } else if (resultCode == BaseRechargeFragment.RESULT_RECHARGE_SUCCESS_PAY_FAIL) {
                String msg = getString(R.string.mibi_progress_error_pay_title)
                        + ":Recharge success pay fail";
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                setResult(RESULT_PAY_REFRESH);
                finish();
            }
        }
    }

    /**
     * Example: markError(5, "tip", "") stores the code and tip but leaves out "payment_result",
     * because an empty or null result string is skipped.
     */
    protected void markError(int errorCode, String errorTip, String result) {
        Bundle bundle = new Bundle();
        bundle.putInt("payment_error", errorCode);
        bundle.putString("payment_error_des", errorTip);
        if (!TextUtils.isEmpty(result)) {
            bundle.putString("payment_result", result);
        }
        setResult(RESULT_PAY_ERROR, bundle);
    }
}
