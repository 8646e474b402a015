/*
 * Drives the verify-code step of phone registration: resending a code and checking the entered one
 * each run as background tasks on the shared passport executor. Resending runs GetVerifyCodeTask,
 * which reads the pending captcha code and ick from CaptchaDialogController. It turns the outcome
 * into a countdown, a toast, a limit dialog or a captcha prompt. When a captcha is needed, the
 * controller fetches one, and tryCaptcha sends again for mPhoneNumber. Checking a code builds a
 * VerifyRegisterPhoneTask from the phone and ticket. Each kind of task has at most one live
 * instance, and onDestroy cancels both.
 */
package com.xiaomi.passport.ui;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.xiaomi.accountsdk.account.exception.IllegalDeviceException;
import com.xiaomi.accountsdk.account.exception.NeedCaptchaException;
import com.xiaomi.accountsdk.account.exception.SendVerifyCodeExceedLimitException;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.passport.R;
import com.xiaomi.passport.task.VerifyRegisterPhoneTask;
import com.xiaomi.passport.utils.AccountHelper;
import com.xiaomi.passport.utils.PassportStatHelper;
import com.xiaomi.passport.utils.SysHelper;
import com.xiaomi.passport.utils.XiaomiPassportExecutor;

import java.io.IOException;

public class InputRegisterVCodeFragment extends AbstractVerifyCodeFragment
        implements CaptchaDialogController.CaptchaInterface, OnBackListener {

    /**
     * Being true, the default branch of onPostExecute always logs any result code it does not
     * handle.
     */
    private static final boolean DEBUG = true;


    /**
     * Serves as both the page name returned by getPageName and the log tag.
     */
    private static final String TAG = "InputRegisterVCodeFragm";

    /**
     * Set up in onViewCreated, so a send must not start before then, because GetVerifyCodeTask
     * reads the captcha code and ick from it in the background.
     */
    private CaptchaDialogController mCaptchaDialogController;

    /**
     * At most one task of each kind is kept; starting a new one cancels the old one first.
     */
    private GetVerifyCodeTask mGetVerifyCodeTask;
    private VerifyRegisterPhoneTask mVerifyTicketTask;

    @Override
    protected String getPageName() {
        return TAG;
    }

    @Override
    protected int getVCodeLayout() {
        // The provisioning layout is used while mOnSetupGuide is set, and the normal phone vcode
        // layout otherwise.
        return mOnSetupGuide ? R.layout.passport_miui_provision_input_reg_phone_vcode : R.layout
                .passport_input_phone_vcode;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created after super.onViewCreated with this fragment as its CaptchaInterface, so
        // onCaptchaRequired and onCaptchaFinished come back here.
        mCaptchaDialogController = new CaptchaDialogController(getActivity(), this);
        if (mTrustDeviceCheckBox != null) {
            // The trust-device option is hidden on this page, and the null check covers a checkbox
            // that was never bound.
            mTrustDeviceCheckBox.setVisibility(View.GONE);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) may interrupt the worker thread; clearing the fields keeps later code from
        // touching a task of a destroyed fragment.
        if (mGetVerifyCodeTask != null) {
            mGetVerifyCodeTask.cancel(true);
            mGetVerifyCodeTask = null;
        }
        if (mVerifyTicketTask != null) {
            mVerifyTicketTask.cancel(true);
            mVerifyTicketTask = null;
        }
    }

    @Override
    protected void onVerifyButtonClicked() {
        super.onVerifyButtonClicked();
        statPhoneRegisterCountEvent("click_check_verify_code_btn", false);
    }

    @Override
    public void doAfterGetVerifyCode(String regPhoneNum, String regTicket, boolean reGetCode) {
        // reGetCode is ignored; the code given as regTicket is checked straight away.
        onCheckVerifyCode(regPhoneNum, regTicket);
    }

    @Override
    public void sendVerifyCode(String regPhoneNum) {
        statPhoneRegisterCountEvent("click_resend_verify_code_btn", false);
        onRefreshVerifyCode(regPhoneNum);
    }

    @Override
    public void tryCaptcha(String captchaText, String ick) {
        // captchaText and ick are not passed on, because GetVerifyCodeTask reads both from
        // mCaptchaDialogController.
        onRefreshVerifyCode(mPhoneNumber);
    }

    @Override
    public void onCaptchaFinished() {
        mCaptchaDialogController.dismiss();
    }

    @Override
    public void onCaptchaRequired() {
        mCaptchaDialogController.triggerNewCaptchaTask();
    }

    /**
     * get the ticket of the cellphone for registering.
     */
    private void onRefreshVerifyCode(String regPhoneNum) {
        // A cancelled AsyncTask gets onCancelled rather than onPostExecute, so only the newest
        // send updates the UI.
        if (mGetVerifyCodeTask != null) {
            mGetVerifyCodeTask.cancel(true);
        }
        mGetVerifyCodeTask = new GetVerifyCodeTask(regPhoneNum);
        mGetVerifyCodeTask.executeOnExecutor(XiaomiPassportExecutor.getSingleton(), new Void[0]);
    }

    /**
     * check the verification code of the phone number being registered.
     */
    public void onCheckVerifyCode(String regPhoneNum, String regTicket) {
        if (mVerifyTicketTask != null) {
            mVerifyTicketTask.cancel(true);
        }
        // The task gets the activity, setup-guide flag and caller package; the phone-restricted
        // listener lets the user go back and enter another number.
        mVerifyTicketTask = new VerifyRegisterPhoneTask.Builder(getActivity(), false, mOnSetupGuide,
                getCallerPackageName())
                .setRegPhoneNum(regPhoneNum)
                .setPhoneTicket(regTicket)
                .setOnClickChangePhoneListenerIfPhoneRestricted(new DialogInterface.
                        OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        statPhoneRegisterCountEvent("visit_downLink_reg_page", false);
                        // Swaps this fragment for InputRegisterPhoneFragment in the container that
                        // holds this fragment's view, which needs getView() to be non-null when
                        // the dialog is clicked.
                        SysHelper.replaceToFragment(getActivity(), new
                                        InputRegisterPhoneFragment(),
                                true, ((ViewGroup) getView().getParent()).getId());
                    }
                }).build();
        mVerifyTicketTask.executeOnExecutor(XiaomiPassportExecutor.getSingleton(), new Void[0]);
    }

    // --------------------------------ASyncTask-------------------------------------
    private class GetVerifyCodeTask extends AsyncTask<Void, Void, Integer> {

        /*
         * phone number to send the code to; if null, the task fails with an error.
         */
        private final String mPhoneNumber;
        /**
         * onPostExecute switches on these codes; any other value reaches its default branch, which
         * only logs.
         */
        private static final int RESULT_CODE_SUCCESS = 0;
        private static final int RESULT_CODE_ERROR = 1;
        private static final int RESULT_CODE_NETWORK_ERROR = 3;
        private static final int RESULT_CODE_NEED_CAPTCHA = 4;
        private static final int RESULT_CODE_SEND_CODE_EXCEED_LIMIT = 5;

        public GetVerifyCodeTask(String phoneNumber) {
            mPhoneNumber = phoneNumber;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                // With no number, no request is made and RESULT_CODE_ERROR is returned, so
                // onPostExecute only logs and closes the captcha dialog.
                if (mPhoneNumber == null) {
                    return RESULT_CODE_ERROR;
                }

                // Carries whatever captcha code and ick the controller holds, so a send made after
                // a captcha includes the user's answer.
                AccountHelper.sendPhoneRegTicket(mPhoneNumber,
                        mCaptchaDialogController.getCaptchaCode(), mCaptchaDialogController.getIck());
                return RESULT_CODE_SUCCESS;
            } catch (IOException e) {
                AccountLog.e(TAG, "GetVerifyCodeTask ", e);
                return RESULT_CODE_NETWORK_ERROR;
            } catch (AccessDeniedException e) {
                AccountLog.e(TAG, "GetVerifyCodeTask ", e);
                return RESULT_CODE_ERROR;
            } catch (AuthenticationFailureException e) {
                AccountLog.e(TAG, "GetVerifyCodeTask ", e);
                return RESULT_CODE_ERROR;
            } catch (InvalidResponseException e) {
                AccountLog.e(TAG, "GetVerifyCodeTask ", e);
                return RESULT_CODE_ERROR;
            } catch (NeedCaptchaException e) {
                AccountLog.e(TAG, "GetVerifyCodeTask ", e);
                return RESULT_CODE_NEED_CAPTCHA;
            } catch (IllegalDeviceException e) {
                AccountLog.e(TAG, "GetVerifyCodeTask ", e);
                return RESULT_CODE_ERROR;
            } catch (SendVerifyCodeExceedLimitException e) {
                AccountLog.e(TAG, "GetVerifyCodeTask ", e);
                return RESULT_CODE_SEND_CODE_EXCEED_LIMIT;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            // doInBackground returns a code on every path, so auto-unboxing the result here does
            // not meet null.
            switch (result) {
                case RESULT_CODE_SUCCESS:
                    // Success starts the resend countdown.
                    countDownGetVerifyCodeTime();
                    break;
                case RESULT_CODE_NETWORK_ERROR:
                    Toast.makeText(getActivity(), R.string.passport_error_network,
                            Toast.LENGTH_SHORT).show();
                    break;
                case RESULT_CODE_NEED_CAPTCHA:
                    PassportStatHelper.statPhoneRegFailureReasonCountEvent
                            ("phone_reg_need_captcha");
                    // Returning early skips onCaptchaFinished, so the captcha dialog stays open
                    // while onCaptchaRequired fetches a new captcha.
                    mCaptchaDialogController.getCaptchaInterface().onCaptchaRequired();
                    return;
                case RESULT_CODE_SEND_CODE_EXCEED_LIMIT:
                    showSendCodeExceedLimitDialog();
                    break;
                default:
                    if (DEBUG) {
                        AccountLog.d(TAG, "GetVerifyCodeTask result is " + result);
                    }
            }
            // Every other outcome, including errors, reaches this line, which ends the captcha
            // flow and dismisses the dialog through the interface.
            mCaptchaDialogController.getCaptchaInterface().onCaptchaFinished();
        }

        private void showSendCodeExceedLimitDialog() {
            final SimpleDialogFragment df = new SimpleDialogFragment.AlertDialogFragmentBuilder
                    (1)
                    .setMessage(getString(R.string.passport_send_too_many_code))
                    .create();
            // A null listener means OK just closes the dialog.
            df.setPositiveButton(android.R.string.ok, null);
            df.show(getActivity().getFragmentManager(), "send code exceed limit");
        }
    }

    // -------------------------------back---------------------------------------------
    @Override
    public boolean onBackPressed() {
        // Back is always consumed; the activity finishes only if the user confirms in the restart
        // dialog.
        SysHelper.showRestartRegisterDialog(getActivity(),
                getString(R.string.passport_wait_for_sms_prompt), new DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().finish();
                    }
                });
        return true;
    }
}
