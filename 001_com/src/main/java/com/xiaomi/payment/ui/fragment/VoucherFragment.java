/*
 * Lets the user redeem a voucher code for Mibi. handleArguments reads the allowed code lengths and
 * an optional hint link from the recharge method argument. The recharge button validates the
 * entered code and submits it through VoucherTaskAdapter under the current process id. After a
 * jump-back with operation code 111111 the fragment switches to continue mode: each submission
 * first runs StartProcessTaskAdapter to get a new process id and then chains into the voucher
 * task. The button is made unclickable while a request runs and clickable again on resume and in
 * this file's error handlers.
 */
package com.xiaomi.payment.ui.fragment;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.payment.R;
import com.xiaomi.payment.base.BasePaymentTaskAdapter;
import com.xiaomi.payment.base.TaskManager;
import com.xiaomi.payment.component.FormattableEditText;
import com.xiaomi.payment.data.FormatterUtils;
import com.xiaomi.payment.data.Session;
import com.xiaomi.payment.data.SortedParameter;
import com.xiaomi.payment.entry.EntryManager;
import com.xiaomi.payment.recharge.VoucherPayRechargeMethod;
import com.xiaomi.payment.task.StartProcessTask;
import com.xiaomi.payment.task.VoucherTask;

import java.util.ArrayList;

public class VoucherFragment extends BaseRechargeMethodFragment {

    /**
     * Set only by doJumpBackResult. Once true, clicks start a new process before redeeming, and
     * back press finishes with FLAG_RECHARGE.
     */
    private boolean mContinueRecharge = false;
    private VoucherPayRechargeMethod mRechargeMethod;

    // input views
    private FormattableEditText mVoucherEdit;
    private Button mRechargeButton;

    /**
     * Created in handleOnActivityCreated and shared by both paths: a direct click uses it, and
     * StartProcessTaskAdapter starts it after obtaining a process id.
     */
    private VoucherTaskAdapter mAdapter;

    /**
     * Inclusive length bounds copied from the recharge method; the click handler rejects any
     * cleaned code outside them.
     */
    private long mMaxLength;
    private long mMinLength;
    private String mContentHint;
    private String mContentHintTitle;
    private String mContentHintUrl;
    private TextView mContentHintText;
    /**
     * Every integer from mMinLength to mMaxLength inclusive; for example, bounds 12 and 16 give
     * [12, 13, 14, 15, 16].
     */
    private ArrayList<Integer> mLengthRange;

    @Override
    public View doInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.mibi_voucher, null);
        mVoucherEdit = (FormattableEditText) contentView.findViewById(R.id.voucher_edit);
        mVoucherEdit.setFormatType(FormatterUtils.FormatterType.TYPE_NORMAL);
        // Relies on handleArguments having filled mMaxLength already; until then the field is 0.
        mVoucherEdit.setMaxLength((int) mMaxLength);

        mRechargeButton = (Button) contentView.findViewById(R.id.button_recharge);
        mContentHintText = (TextView) contentView.findViewById(R.id.contentHint);
        return contentView;
    }

    @Override
    protected void handleOnActivityCreated(Bundle savedInstanceState) {
        super.handleOnActivityCreated(savedInstanceState);
        // Registers the continue flag that the continue-recharge jump-back path relies on.
        addFlag("FLAG_RECHARGE_CONTINUE");

        mRechargeButton.setOnClickListener(mRechargeClickListener);

        // The hint view is shown only when the method supplies hint text; otherwise it is hidden.
        if (!TextUtils.isEmpty(mContentHint)) {
            mContentHintText.setVisibility(View.VISIBLE);
            mContentHintText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            mContentHintText.setText(mContentHint);
            mContentHintText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tapping the hint does nothing without a URL; with one, it opens the
                    // discounts entry using the hint title as page title.
                    if (!TextUtils.isEmpty(mContentHintUrl)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("payment_url", mContentHintUrl);
                        bundle.putString("payment_web_title", mContentHintTitle);
                        EntryManager entryManager = EntryManager.getInstance();
                        entryManager.enter("mibi.discounts", VoucherFragment.this, bundle);
                    }
                }
            });
        } else {
            mContentHintText.setVisibility(View.GONE);
        }

        // Built after the view exists, because its handlers touch mRechargeButton.
        mAdapter = new VoucherTaskAdapter(getActivity(), getSession(), getTaskManager());
    }

    @Override
    public void doResume() {
        super.doResume();
        // Restores the button, which may still be unclickable from a submission that succeeded or
        // was left without a result.
        mRechargeButton.setClickable(true);
    }

    @Override
    protected boolean handleArguments(Bundle arguments) {
        // The arguments must carry a VoucherPayRechargeMethod under this key; a missing one makes
        // the following field reads throw.
        mRechargeMethod = (VoucherPayRechargeMethod) arguments.getSerializable("payment_recharge_method");
        mMinLength = mRechargeMethod.mMinLen;
        mMaxLength = mRechargeMethod.mMaxLen;
        mLengthRange = new ArrayList<Integer>();
        // The loop counter is long to match the bounds, and each value is narrowed to int when
        // stored.
        for (long i = mMinLength; i <= mMaxLength; i++) {
            mLengthRange.add(new Integer((int) i));
        }
        mContentHint = mRechargeMethod.mContentHint;
        mContentHintTitle = mRechargeMethod.mContentHintTitle;
        mContentHintUrl = mRechargeMethod.mContentHintUrl;
        return super.handleArguments(arguments);
    }

    private View.OnClickListener mRechargeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String voucherCode = mVoucherEdit.getText().toString().trim();
            // The code is trimmed and then cleaned with the same format type as the edit field, so
            // the length check counts only the code's own characters.
            voucherCode = FormatterUtils.clean(voucherCode, FormatterUtils.FormatterType.TYPE_NORMAL);
            // For example, with bounds 12 and 16, a 10-character or 17-character code shows the
            // error toast and sends nothing.
            if (TextUtils.isEmpty(voucherCode)
                    || (voucherCode.length() < mMinLength) || (voucherCode.length() > mMaxLength)) {
                Toast.makeText(getActivity(), R.string.mibi_voucher_error_password, Toast.LENGTH_SHORT).show();
                return;
            }

            // Blocks repeat taps until a handler or doResume makes the button clickable again.
            mRechargeButton.setClickable(false);
            // In continue mode a new process id is fetched first; otherwise the existing
            // mProcessId is reused.
            if (mContinueRecharge) {
                StartProcessTaskAdapter startProcessTaskAdapter = new StartProcessTaskAdapter(getActivity(),
                        getSession(), getTaskManager());
                startProcessTaskAdapter.start(voucherCode);
            } else {
                mAdapter.start(voucherCode);
            }
        }
    };

    /**
     * Sends the voucher code with the process id and shows the credited Mibi amount on success.
     */
    private class VoucherTaskAdapter extends
            BasePaymentTaskAdapter<VoucherTask, Void, VoucherTask.Result> {

        /**
         * Kept in a field because start() takes no arguments; onPrepareParameters reads it when
         * the request is built.
         */
        private String mVoucherCode;

        public VoucherTaskAdapter(Context context, Session session, TaskManager manager) {
            super(context, manager, new VoucherTask(context, session));
        }

        public void start(String voucherCode) {
            mVoucherCode = voucherCode;
            start();
        }

        @Override
        protected SortedParameter onPrepareParameters() {
            SortedParameter parameter = new SortedParameter();
            // mProcessId comes from the fragment: it is either already set or has just been set by
            // StartProcessTaskAdapter.handleSuccess.
            parameter.add("processId", mProcessId);
            parameter.add("voucherCode", mVoucherCode);

            return parameter;
        }

        @Override
        protected void onPreConnection() {
            // Passes false as the second argument, the same as every progress dialog in this
            // document.
            showProgressDialog(getString(R.string.mibi_progress_voucher_creating), false);
        }

        @Override
        protected boolean onPostConnection() {
            // Closes the dialog that onPreConnection opened, and also any dialog left open by
            // StartProcessTaskAdapter.
            dismissProgressDialog();
            return true;
        }

        @Override
        protected void handleSuccess(VoucherTask.Result result) {
            String chargeOrderId = result.mChargeOrderId;
            // With an empty charge order id nothing is shown.
            if (!TextUtils.isEmpty(chargeOrderId)) {
                showProgressResult(result.mDenominationMibi, mibiToMoney(result.mDenominationMibi), true);
            }
        }

        @Override
        protected void handleError(String errorDescWithErrorCode, int errorCode,
                VoucherTask.Result result) {
            // Every error route in this adapter makes the button clickable again so the user can
            // retry.
            mRechargeButton.setClickable(true);

            showError(errorDescWithErrorCode, errorCode);
        }

        @Override
        protected void handleProcessExpiredErrorCode(String serverErrorDescWithCode,
                VoucherTask.Result result) {
            mRechargeButton.setClickable(true);

            showProcessErrorDialog();
        }

        @Override
        protected boolean handleServerErrorCode(String serverErrorDescWithCode, int serverErrorCode,
                VoucherTask.Result result) {
            mRechargeButton.setClickable(true);

            // Server code 1994 is handled as error code 4 and reported as handled. Any other code
            // returns false and is left to the base adapter.
            switch (serverErrorCode) {
                case 1994:
                    handleError(serverErrorDescWithCode, 4, result);
                    return true;
            }
            return false;
        }

    }

    /**
     * Operation code 111111 clears the input and switches later submissions to the start-process
     * path.
     */
    @Override
    public void doJumpBackResult(int operationCode, Bundle payload) {
        super.doJumpBackResult(operationCode, payload);
        switch (operationCode) {
            // check if need auto recharge again
            case 111111:
                mVoucherEdit.setText("");
                mContinueRecharge = true;
                break;
            default:
                break;
        }
    }

    /**
     * In continue mode, back finishes the whole recharge flow instead of the default back
     * handling.
     */
    @Override
    public void doBackPressed() {
        if (mContinueRecharge) {
            finish("FLAG_RECHARGE", true);
        } else {
            super.doBackPressed();
        }
    }

    /**
     * Obtains a new process id and then hands the saved voucher code to mAdapter.
     */
    private class StartProcessTaskAdapter extends
            BasePaymentTaskAdapter<StartProcessTask, Void, StartProcessTask.Result> {
        private String mVoucherCode;

        public StartProcessTaskAdapter(Context context, Session session, TaskManager manager) {
            super(context, manager, new StartProcessTask(context, session));
        }

        public void start(String voucherCode) {
            mVoucherCode = voucherCode;
            start();
        }

        @Override
        protected void onPreConnection() {
            showProgressDialog(getString(R.string.mibi_progress_prepaid_creating), false);
        }

        @Override
        protected void handleSuccess(StartProcessTask.Result result) {
            // Stored in the fragment field so that VoucherTaskAdapter.onPrepareParameters sends
            // this id, and registered as a flag.
            mProcessId = result.mProcessId;
            addFlag(mProcessId);

            // create task to get mibi from voucher
            mAdapter.start(mVoucherCode);
        }

        @Override
        protected void handleError(String errorDesc, int errorCode, StartProcessTask.Result payload) {
            // This adapter does not override onPostConnection, so its error path closes the
            // progress dialog itself.
            dismissProgressDialog();

            mRechargeButton.setClickable(true);

            showError(errorDesc, errorCode);
        }

    }
}
