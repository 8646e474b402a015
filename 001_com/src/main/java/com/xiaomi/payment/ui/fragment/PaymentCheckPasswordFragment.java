/*
 * Asks the signed-in user to re-enter their password before a payment continues. A button tap
 * checks that the password is not empty, then LoginTaskAdapter sends the session user id and
 * password. A non-empty auth token from that call starts CheckAuthTaskAdapter, which sends the
 * process id and token to the risk check. Its handlers set the fragment result and finish, or show
 * an error in place. Both adapters drive the same progress button and error text. The
 * forgot-password link opens a web page in a separate task.
 */
package com.xiaomi.payment.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.xiaomi.payment.R;
import com.xiaomi.payment.base.BaseErrorHandleTaskAdapter;
import com.xiaomi.payment.base.BasePaymentTaskAdapter;
import com.xiaomi.payment.base.TaskManager;
import com.xiaomi.payment.component.ProgressButton;
import com.xiaomi.payment.data.PaymentUtils;
import com.xiaomi.payment.data.Session;
import com.xiaomi.payment.data.SortedParameter;
import com.xiaomi.payment.task.BaseCheckRiskAndPayTask;
import com.xiaomi.payment.task.CheckRiskTask;
import com.xiaomi.payment.task.LoginTask;

public class PaymentCheckPasswordFragment extends BaseProcessFragment {
    protected ProgressButton mLoginButton;
    private EditText mPasswordEdit;
    private TextView mErrorInfoText;
    private TextView mPasswordForget;
    private LoginTaskAdapter mLoginTaskAdapter;

    @Override
    public void doCreate(Bundle savedInstanceState) {
        super.doCreate(savedInstanceState);
        setTitle(R.string.mibi_payment_with_login_title);
        setShowBack(false);
    }

    @Override
    public View doInflateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        // Inflated with a null parent, so the container's layout params are not applied to the
        // root view.
        View v = inflater.inflate(R.layout.mibi_payment_check_password, null);
        mErrorInfoText = (TextView) v.findViewById(R.id.error_info);
        mPasswordEdit = (EditText) v.findViewById(R.id.password_edit);
        mPasswordForget = (TextView) v.findViewById(R.id.password_forget);
        mPasswordForget.setOnClickListener(mForgetClickListener);
        mLoginButton = (ProgressButton) v.findViewById(R.id.button_pay);
        mLoginButton.setOnClickListener(mLoginClickListener);
        return v;
    }

    @Override
    public void doActivityCreated(Bundle savedInstanceState) {
        super.doActivityCreated(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Phones in landscape hide the action bar and tablets always show it; an undefined
        // orientation leaves it as it was.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
                && !PaymentUtils.isPad()) {
            setShowActionBar(false);
        } else if (newConfig.orientation != Configuration.ORIENTATION_UNDEFINED) {
            setShowActionBar(true);
        }
    }

    private void startLogin(String userName, String password) {
        // Created once and reused; each start call overwrites its user name and password fields.
        if (mLoginTaskAdapter == null) {
            mLoginTaskAdapter = new LoginTaskAdapter(getActivity(), getTaskManager());
        }
        mLoginTaskAdapter.start(userName, password);
    }

    private View.OnClickListener mLoginClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String pwd = mPasswordEdit.getText().toString();
            // An empty password is rejected here without any network call.
            if (TextUtils.isEmpty(pwd)) {
                mErrorInfoText.setVisibility(View.VISIBLE);
                mErrorInfoText.setText(getString(R.string.mibi_password_error));
            } else {
                // The login name sent is the session's user id, not anything typed by the user.
                String userName = mSession.getUserId();
                startLogin(userName, pwd);
            }
        }

    };

    private View.OnClickListener mForgetClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(PaymentUtils.URL_PASSWORD_FORGET));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // NEW_TASK and EXCLUDE_FROM_RECENTS open the page outside this payment flow's task and
            // keep it out of recents.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivity(intent);
        }

    };

    /**
     * Fetches an auth token for the password; its parameters come from fields that start(String,
     * String) sets.
     */
    private class LoginTaskAdapter extends
            BaseErrorHandleTaskAdapter<LoginTask, Void, LoginTask.Result> {
        private String mUserName;
        private String mPassword;

        public LoginTaskAdapter(Context context, TaskManager taskManager) {
            super(context, taskManager, new LoginTask(context));
        }

        public void start(String userName, String password) {
            mUserName = userName;
            mPassword = password;
            // The fields are set before start() because onPrepareParameters reads them when the
            // task runs.
            start();
        }

        @Override
        protected SortedParameter onPrepareParameters() {
            SortedParameter params = new SortedParameter();
            params.add("userName", mUserName);
            params.add("password", mPassword);
            return params;
        }

        @Override
        protected void onPreTask() {
            mLoginButton.startProgress();
        }

        @Override
        protected boolean onPostTask() {
            mLoginButton.stopProgress();
            return true;
        }

        @Override
        protected void handleTaskSuccess(LoginTask.Result result) {
            // A success with an empty token is handled like a wrong password: the forgot link and
            // the error text are shown.
            if (!TextUtils.isEmpty(result.mAuth)) {
                // A new adapter is made for each successful login and receives the fresh token.
                CheckAuthTaskAdapter adapter = new CheckAuthTaskAdapter(getActivity(), mSession,
                        getTaskManager());
                adapter.start(result.mAuth);
            } else {
                mPasswordForget.setVisibility(View.VISIBLE);
                mErrorInfoText.setVisibility(View.VISIBLE);
                mErrorInfoText.setText(R.string.mibi_password_error);
            }
        }

        @Override
        protected void handleError(String errorDesc, int errorCode, LoginTask.Result result) {
            mErrorInfoText.setVisibility(View.VISIBLE);
            mErrorInfoText.setText(errorDesc);
        }

    }

    /**
     * Runs the risk check with the auth token and maps its server error codes to an on-screen
     * error, a dialog or a fragment result.
     */
    private class CheckAuthTaskAdapter extends
            BasePaymentTaskAdapter<CheckRiskTask, Void, BaseCheckRiskAndPayTask.Result> {
        protected String mAuth;

        public CheckAuthTaskAdapter(Context context, Session session, TaskManager taskManager) {
            super(context, taskManager, new CheckRiskTask(context, session));
        }

        public void start(String auth) {
            mAuth = auth;
            start();
        }

        protected SortedParameter onPrepareParameters() {
            SortedParameter params = new SortedParameter();
            params.add("processId", mProcessId);
            // An empty token is left out of the request instead of being sent as an empty value.
            if (!TextUtils.isEmpty(mAuth)) {
                params.add("fullAuth", mAuth);
            }
            return params;
        }

        @Override
        protected void onPreConnection() {
            // INVISIBLE hides the old error but keeps its space, so the layout does not shift
            // while the request runs.
            mErrorInfoText.setVisibility(View.INVISIBLE);
            mLoginButton.startProgress();
        }

        @Override
        protected boolean onPostConnection() {
            mErrorInfoText.setVisibility(View.INVISIBLE);
            mLoginButton.stopProgress();
            return true;
        }

        @Override
        protected void handleError(String errorDesc,
                                   int errorCode, BaseCheckRiskAndPayTask.Result result) {
            mErrorInfoText.setVisibility(View.VISIBLE);
            mErrorInfoText.setText(errorDesc);
        }

        @Override
        protected void handleProcessExpiredErrorCode(String serverErrorDescWithCode,
                                                     BaseCheckRiskAndPayTask.Result result) {
            // An expired payment process is reported in a dialog, not in the inline error text.
            showProcessErrorDialog();
        }

        protected void handleAccountFrozenErrorCode(String serverErrorDescWithCode,
                                                    BaseCheckRiskAndPayTask.Result result) {
            // The base handling runs first, then the fragment returns result code 9 and closes.
            super.handleAccountFrozenErrorCode(serverErrorDescWithCode, result);
            // result code for a frozen account
            setResult(9);
            finish();
        }

        @Override
        protected boolean handleServerErrorCode(String serverErrorDescWithCode,
                                                int serverErrorCode, BaseCheckRiskAndPayTask.Result result) {
            // Returns false for any code not matched below, signalling that this method did not
            // handle it.
            boolean ret = true;
            // 1985: password mismatch; 7001 / 7002: risk check rejected
            if (serverErrorCode == 1985) {
                mPasswordForget.setVisibility(View.VISIBLE);
                mErrorInfoText.setVisibility(View.VISIBLE);
                mErrorInfoText.setText(R.string.mibi_password_error);
            } else if (serverErrorCode == 7001
                    || serverErrorCode == 7002) {
                // For a rejected risk check, the task result and the server code go back to the
                // caller under "payment_risk_result" and "payment_error".
                Bundle args = new Bundle();
                args.putSerializable("payment_risk_result",
                        result);
                args.putInt("payment_error", serverErrorCode);
                setResult(PaymentOrderInfoFragment.RESULT_CHECK_RISK_ERROR, args);
                finish();
            } else {
                ret = false;
            }
            return ret;
        }

        @Override
        protected void handleSuccess(BaseCheckRiskAndPayTask.Result result) {
            // On success the caller gets RESULT_OK with no extra data.
            setResult(Activity.RESULT_OK, null);
            finish();
        }

    }

}
