/*
 * Drives the screen where the user enters the SMS code sent to their payment phone and confirms
 * it. Three inner adapters share the fragment's views and its process id: one checks the code with
 * the risk service, one asks for a new code, and one runs a countdown that locks the resend
 * button. Arguments are read first, then the view shows the phone's last four digits, and a
 * 60-step countdown starts once the activity exists. A successful check finishes the fragment with
 * RESULT_OK. Some server error codes also finish it, with a risk-error result and the task result
 * attached.
 */
package com.xiaomi.payment.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.xiaomi.payment.R;
import com.xiaomi.payment.base.BaseFragment;
import com.xiaomi.payment.base.BasePaymentTask;
import com.xiaomi.payment.base.BasePaymentTaskAdapter;
import com.xiaomi.payment.base.TaskAdapter;
import com.xiaomi.payment.base.TaskManager;
import com.xiaomi.payment.component.ProgressButton;
import com.xiaomi.payment.data.Session;
import com.xiaomi.payment.data.SortedParameter;
import com.xiaomi.payment.task.BaseCheckRiskAndPayTask;
import com.xiaomi.payment.task.CheckRiskTask;
import com.xiaomi.payment.task.CountDownTask;
import com.xiaomi.payment.task.RegetSmsCodeTask;

public class PaymentVerifySMSCodeFragment extends BaseFragment {
    /**
     * Start value for the countdown that disables the resend button. It is used both on first
     * display and after each successful resend.
     */
    private static final int QUERY_INTERVAL = 60;

    private ProgressButton mConfirmButton;
    private EditText mSmsCodeEdit;
    private TextView mSmsCodeErrorInfo;
    private TextView mSmsCodeSummaryText;
    private String mPhoneNum;
    private String mProcessId;
    private ProgressButton mRegetSmsCodeButton;

    private TaskManager mTaskManager;
    private CheckSMSCodeTaskAdapter mCheckSMSCodeTaskAdapter;
    private RegetSmsCodeTaskAdapter mRegetSmsCodeTaskAdapter;
    private CountDownTaskAdapter mCountDownTaskAdapter;

    /**
     * Rejects an empty entry locally with an inline message, so no request is sent for it.
     * Otherwise it hides any old error and starts the check.
     */
    private View.OnClickListener mConfirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String smsCode = mSmsCodeEdit.getText().toString();
            if (TextUtils.isEmpty(smsCode)) {
                mSmsCodeErrorInfo.setVisibility(View.VISIBLE);
                mSmsCodeErrorInfo.setText(getString(R.string.mibi_sms_code_empty));
                return;
            }
            mSmsCodeErrorInfo.setVisibility(View.GONE);
            startCheckSMSCode(smsCode);
        }
    };
    private View.OnClickListener mRegetSmsCodeClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            startRegetSmsCode();
        }
    };

    @Override
    public View doInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.mibi_payment_verify_sms_code, null);
        mRegetSmsCodeButton = (ProgressButton) root.findViewById(R.id.button_reget_sms_code);
        mRegetSmsCodeButton.setOnClickListener(mRegetSmsCodeClickListener);
        
        mConfirmButton = (ProgressButton) root.findViewById(R.id.button_confirm);
        mConfirmButton.setOnClickListener(mConfirmClickListener);
        
        mSmsCodeEdit = (EditText) root.findViewById(R.id.edit_sms_code);
        mSmsCodeErrorInfo = (TextView) root.findViewById(R.id.sms_code_error_info);
        mSmsCodeSummaryText = (TextView) root.findViewById(R.id.sms_code_summary);

        // Fills the summary with the phone tail kept by handleArguments, so only the last four
        // digits appear on screen.
        mSmsCodeSummaryText.setText(getString(R.string.mibi_summary_sms_code, mPhoneNum));
        
        return root;
    }

    @Override
    protected boolean handleArguments(Bundle arguments) {
        // The process id read here goes into the parameters of both the check request and the
        // resend request.
        mProcessId = arguments.getString("process_id");
        mPhoneNum = arguments.getString("payment_phone_num");
        
        // Keeps only the last four characters when the number is longer than four. For example,
        // "12345678901" (length 11) becomes "8901". Numbers of four characters or fewer are kept
        // whole, and the value must not be null.
        int len = mPhoneNum.length();
        if (len > 4) {
            mPhoneNum = mPhoneNum.substring(len - 4);
        }
        
        mTaskManager = getTaskManager();
        
        return super.handleArguments(arguments);
    }
    
    @Override
    public void doActivityCreated(Bundle savedInstanceState) {
        super.doActivityCreated(savedInstanceState);
        
        setTitle(R.string.mibi_title_sms_code);
        setShowBack(false);

        // Locks the resend button as soon as the screen appears, because a code has just been
        // sent.
        startCountDown(QUERY_INTERVAL);
    }

    /**
     * Each starter creates its adapter on first use and reuses it afterwards. Repeated taps
     * therefore go through one adapter per request type, all sharing mTaskManager.
     */
    private void startCheckSMSCode(String smsCode) {
        if (mCheckSMSCodeTaskAdapter == null) {
            mCheckSMSCodeTaskAdapter = new CheckSMSCodeTaskAdapter(getActivity(), mSession, mTaskManager);
        }
        mCheckSMSCodeTaskAdapter.start(smsCode);
    }
    
    private void startRegetSmsCode() {
        if (mRegetSmsCodeTaskAdapter == null) {
            mRegetSmsCodeTaskAdapter = new RegetSmsCodeTaskAdapter(getActivity(), mSession, mTaskManager);
        }
        mRegetSmsCodeTaskAdapter.start();
    }

    private void startCountDown(int count) {
        if (mCountDownTaskAdapter == null) {
            mCountDownTaskAdapter = new CountDownTaskAdapter(mTaskManager);
        }
        mCountDownTaskAdapter.start(count);
    }

    /**
     * Sends the entered code, together with the process id, through CheckRiskTask. Its outcome
     * either ends this screen or updates the inline error and the confirm button.
     */
    private class CheckSMSCodeTaskAdapter extends BasePaymentTaskAdapter<CheckRiskTask, Void, BaseCheckRiskAndPayTask.Result> {

        protected String mSmsCode;

        public CheckSMSCodeTaskAdapter(Context context, Session session, TaskManager taskManager) {
            super(context, taskManager, new CheckRiskTask(context, session));
        }
        
        /**
         * Stores the code before starting, because onPrepareParameters reads it from this field
         * rather than taking it as an argument.
         */
        public void start(String smsCode) {
            mSmsCode = smsCode;
            start();
        }

        @Override
        protected SortedParameter onPrepareParameters() {
            SortedParameter p = new SortedParameter();
            p.add("processId", mProcessId);
            
            // The smsCode key is left out when the code is empty. The confirm listener already
            // blocks empty input before this point.
            if (!TextUtils.isEmpty(mSmsCode)) {
                p.add("smsCode", mSmsCode);
            }
            
            return p;
        }
        
        @Override
        protected void onPreConnection() {
            // Clears the previous error and shows progress on the confirm button while the request
            // runs; onPostConnection stops the progress.
            mSmsCodeErrorInfo.setVisibility(View.GONE);
            mConfirmButton.startProgress();
        }
        
        @Override
        protected boolean onPostConnection() {
            mConfirmButton.stopProgress();
            return true;
        }

        @Override
        protected void handleSuccess(BaseCheckRiskAndPayTask.Result result) {
            PaymentVerifySMSCodeFragment.this.setResult(Activity.RESULT_OK, null);
            PaymentVerifySMSCodeFragment.this.finish();
        }

        @Override
        protected void handleError(String desc, int errorCode, BaseCheckRiskAndPayTask.Result result) {
            mSmsCodeErrorInfo.setVisibility(View.VISIBLE);
            mSmsCodeErrorInfo.setText(desc);
            // Disables confirm after a generic error. Code 7003 and network errors turn it back on
            // afterwards, so every other error leaves it off until something re-enables it.
            mConfirmButton.setEnabled(false);
        }

        /**
         * Returns true for the codes handled here and false for any other code, leaving those to
         * be handled elsewhere.
         */
        @Override
        protected boolean handleServerErrorCode(String errorDescWithCode, int errorCode,
                BaseCheckRiskAndPayTask.Result result) {
            boolean processed = true;
            
            // For 7003 it shows the message like a normal error, then re-enables confirm so the
            // user can type the code again.
            if (errorCode == 7003) {
                handleError(errorDescWithCode, errorCode, result);
                mConfirmButton.setEnabled(true);
            } else if (errorCode == 1985
                    || errorCode == 7002) {
                // For 1985 or 7002, the task result and error code go back in a bundle under
                // RESULT_CHECK_RISK_ERROR, and this screen closes.
                Bundle args = new Bundle();
                args.putSerializable("payment_risk_result", result);
                args.putInt("payment_error", errorCode);
                PaymentVerifySMSCodeFragment.this.setResult(PaymentOrderInfoFragment.RESULT_CHECK_RISK_ERROR, args);
                PaymentVerifySMSCodeFragment.this.finish();
            } else {
                processed = false;
            }
            
            return processed;
        }

        @Override
        protected void handleNetworkError(int summaryId, int summaryFormat, BaseCheckRiskAndPayTask.Result result) {
            super.handleNetworkError(summaryId, summaryFormat, result);
            // Runs the inherited network-error handling first, then re-enables confirm so the same
            // code can be submitted again.
            mConfirmButton.setEnabled(true);
        }
        
    }

    /**
     * Asks the server to send a new code for the same process id, with progress shown on the
     * resend button.
     */
    private class RegetSmsCodeTaskAdapter extends BasePaymentTaskAdapter<RegetSmsCodeTask, Void, BasePaymentTask.Result> {

        public RegetSmsCodeTaskAdapter(Context context, Session session, TaskManager taskManager) {
            super(context, taskManager, new RegetSmsCodeTask(context, session));
        }
        
        @Override
        protected void onPreConnection() {
            mRegetSmsCodeButton.startProgress();
            mSmsCodeErrorInfo.setVisibility(View.GONE);
        }
        
        @Override
        protected boolean onPostConnection() {
            mRegetSmsCodeButton.stopProgress();
            return true;
        }

        @Override
        protected SortedParameter onPrepareParameters() {
            SortedParameter p = new SortedParameter();
            p.add("processId", mProcessId);
            return p;
        }

        @Override
        protected void handleSuccess(BasePaymentTask.Result result) {
            // After a successful resend, the countdown restarts at 60, which locks the button
            // again until it ends.
            startCountDown(QUERY_INTERVAL);
        }
        
        @Override
        protected void handleError(String desc, int errorCode, BasePaymentTask.Result result) {
            // Resend failures only show the message. The confirm button's state is not changed
            // here.
            mSmsCodeErrorInfo.setVisibility(View.VISIBLE);
            mSmsCodeErrorInfo.setText(desc);
        }
        
    }

    /**
     * Runs CountDownTask from mCount and mirrors its progress on the resend button. The button
     * stays disabled and gray until the task completes or is cancelled.
     */
    private class CountDownTaskAdapter extends TaskAdapter<CountDownTask, Integer, Void> {
        
        private int mCount;

        public CountDownTaskAdapter(TaskManager taskManager) {
            super(taskManager, new CountDownTask(true));
        }
        
        /**
         * Stores the start value before starting, because onPrepareParameters passes it to the
         * task as "count".
         */
        public void start(int count) {
            mCount = count;
            start();
        }

        @Override
        protected SortedParameter onPrepareParameters() {
            SortedParameter p = new SortedParameter();
            p.add("count", mCount);
            return p;
        }

        @Override
        public void onProgressUpdate(Integer count) {
            // Each progress value reported by the task is written into the button label with the
            // same format string that onTaskStart uses.
            mRegetSmsCodeButton.setText(getString(R.string.mibi_button_count_down_reget, count));
        }

        @Override
        public void onTaskStart() {
            // Shows the starting value at once, so the label is correct before the first progress
            // update arrives.
            mRegetSmsCodeButton.setText(getString(R.string.mibi_button_count_down_reget, mCount));
            mRegetSmsCodeButton.setTextColor(Color.GRAY);
            mRegetSmsCodeButton.setEnabled(false);
        }

        @Override
        public void onTaskComplete(Void details) {
            // Completion and cancellation both restore the plain label, the normal color and the
            // enabled state, so the user can always request a new code afterwards.
            mRegetSmsCodeButton.setText(R.string.mibi_button_reget);
            mRegetSmsCodeButton.setTextColor(getResources().getColor(R.color.mibi_text_color_payment_get_sms_code));
            mRegetSmsCodeButton.setEnabled(true);
        }

        @Override
        public void onTaskCancelled(Void details) {
            mRegetSmsCodeButton.setText(R.string.mibi_button_reget);
            mRegetSmsCodeButton.setTextColor(getResources().getColor(R.color.mibi_text_color_payment_get_sms_code));
            mRegetSmsCodeButton.setEnabled(true);
        }
        
    }

}
