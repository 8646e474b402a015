/*
 * Shares the phone-number sign-in and sign-up flow among the fragments that extend it. It covers
 * sending SMS verification codes with a captcha retry, logging in with a ticket, registering with
 * a phone token, and the SIM-based activator phone path. Work goes through the LoginUIController
 * and ActivatorPhoneController built in onCreate and cancelled in onDestroy. The login, register
 * and send-code callbacks check that the activity is alive before touching the UI, then end in an
 * error dialog or in replacing this fragment with the next screen. Methods named blocking defer
 * their step into a Runnable handed to blockingForCheckFindDevice, and the resend lockout length
 * is per-instance state that grows each time a countdown starts.
 */
package com.xiaomi.passport.v2.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.accountsdk.account.XMPassport;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.ActivatorPhoneInfo;
import com.xiaomi.accountsdk.account.data.PhoneTicketLoginParams;
import com.xiaomi.accountsdk.account.data.PhoneTokenRegisterParams;
import com.xiaomi.accountsdk.account.data.SendPhoneTicketParams;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.SimpleRequest;
import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.passport.PassportExternal;
import com.xiaomi.passport.R;
import com.xiaomi.passport.data.AppConfigure;
import com.xiaomi.passport.ui.AccountLoginFragment;
import com.xiaomi.passport.ui.AccountRegSuccessFragment;
import com.xiaomi.passport.ui.BaseFragment;
import com.xiaomi.passport.ui.CaptchaDialogController;
import com.xiaomi.passport.ui.InputRegisterPasswordFragment;
import com.xiaomi.passport.uicontroller.PhoneLoginController;
import com.xiaomi.passport.uicontroller.SimpleFutureTask;
import com.xiaomi.passport.utils.PassportStatHelper;
import com.xiaomi.passport.utils.SysHelper;
import com.xiaomi.passport.utils.XiaomiPassportExecutor;
import com.xiaomi.passport.v2.manager.ErrorInfo;
import com.xiaomi.passport.v2.utils.ActivatorPhoneController;
import com.xiaomi.passport.v2.utils.LoginUIController;
import com.xiaomi.passport.widget.AlertDialog;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

/**
 * Subclasses supply the screen and call these protected helpers. The service id, locale region,
 * login interface, setup-guide flag and caller package it reads are fields inherited from the
 * superclass chain.
 */
public abstract class PhoneLoginBaseFragment extends BaseFragment {

    private static final String TAG = "PhoneLoginBaseFragment";

    /**
     * Base resend lockout of 60 seconds. It only seeds the per-instance field below, which starts
     * at half this value so that the first doubling lands back on 60 seconds.
     */
    private static final long COUNT_DOWN_GET_VERIFY_CODE_TIME = 60 * 1000;

    // doubled before each countdown starts
    private long millisCountDownGetVerifyCode = COUNT_DOWN_GET_VERIFY_CODE_TIME / 2;

    /**
     * Resend countdown in progress, or null when none is running. It is kept so that onDestroy can
     * cancel it and stop ticks from writing to a dead view.
     */
    private CountDownTimer mSendVCodeTimer;

    /**
     * Created in onCreate and nulled in onDestroy, so the protected flows must only run between
     * those two calls. Subclasses share this same instance.
     */
    protected LoginUIController mLoginUIController;
    protected ActivatorPhoneController mActivatorPhoneController;
    /**
     * Rebuilt by each sendPhoneVerifyCode call. That send's captcha retries and result callbacks
     * reuse it, and they dismiss it when the send ends.
     */
    private CaptchaDialogController mCaptchaDialogController;


    /**
     * Both controllers are bound to the host activity. They must exist before any send, login or
     * register call, because those dereference them without a null check.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        Activity activity = getActivity();
        mLoginUIController = new LoginUIController(activity);
        mActivatorPhoneController = new ActivatorPhoneController(activity);
    }

    @Override
    protected int getActionBarTitle() {
        return R.string.passport_login_title;
    }

    /**
     * Cancels pending controller work and the countdown so that no late callback or tick updates a
     * destroyed view. Nulling each field makes a repeated destroy skip the cancel calls, and super
     * runs only after this fragment's own cleanup.
     */
    @Override
    public void onDestroy() {
        if (mLoginUIController != null) {
            mLoginUIController.cancel();
            mLoginUIController = null;
        }

        if (mActivatorPhoneController != null) {
            mActivatorPhoneController.cancel();
            mActivatorPhoneController = null;
        }

        if (mSendVCodeTimer != null) {
            mSendVCodeTimer.cancel();
            mSendVCodeTimer = null;
        }
        super.onDestroy();
    }

    /**
     * The caller's params are rebuilt through copyFrom with this fragment's service id added.
     * Whether activatorPhoneInfo is set only decides which stat stream records success or the
     * notification case; failures record no stat here.
     */
    protected void loginByPhone(PhoneTicketLoginParams params) {
        AccountLog.d(TAG, "start to login");
        final boolean isActivatorPhone = params.activatorPhoneInfo != null;

        mLoginUIController.loginByPhone(PhoneTicketLoginParams.copyFrom(params).serviceId(mServiceId).build(), new PhoneLoginController.TicketLoginCallback() {
            @Override
            public void onLoginSuccess(AccountInfo accountInfo) {
                if (isActivatorPhone) {
                    statActivatorPhoneEvent("login_success", 0);
                } else {
                    statPhoneTicketEvent("login_success");
                }

                // The stat above is logged before this check, so an outcome is counted even when
                // the screen is gone, while the UI step is skipped.
                if (!checkAttachedActivityAlive()) {
                    AccountLog.d(TAG, "attached activity is not alive");
                    return;
                }

                PhoneLoginBaseFragment.this.onLoginSuccess(accountInfo, false);
            }

            @Override
            public void onNeedNotification(String description, String verifyUrl) {
                if (isActivatorPhone) {
                    statActivatorPhoneEvent("need_notification", 0);
                } else {
                    statPhoneTicketEvent("need_notification");
                }

                if (!checkAttachedActivityAlive()) {
                    AccountLog.d(TAG, "attached activity is not alive");
                    return;
                }
                // Hands the server's verification URL and description to the notification screen,
                // which is started for a result.
                PhoneLoginBaseFragment.this.startNotificationActivityForResult(verifyUrl, description, false);
            }

            @Override
            public void onPhoneNumInvalid() {
                if (!checkAttachedActivityAlive()) {
                    AccountLog.d(TAG, "attached activity is not alive");
                    return;
                }
                // An invalid number, an expired ticket and a generic failure all share the
                // login-failed title and differ only in the message resource. A generic failure
                // maps its error code through ErrorInfo and ignores detailMessage.
                showDetailMsgDialog(R.string.passport_login_failed,
                        ErrorInfo.ERROR_INVALID_PHONE_NUM.errorMessageId);
            }

            @Override
            public void onTicketOrTokenInvalid() {
                if (!checkAttachedActivityAlive()) {
                    AccountLog.d(TAG, "attached activity is not alive");
                    return;
                }
                showDetailMsgDialog(R.string.passport_login_failed,
                        R.string.passport_identification_expired);
            }

            @Override
            public void onLoginFailed(PhoneLoginController.ErrorCode errorCode, String detailMessage) {
                if (!checkAttachedActivityAlive()) {
                    AccountLog.d(TAG, "attached activity is not alive");
                    return;
                }
                showDetailMsgDialog(R.string.passport_login_failed,
                        ErrorInfo.getMsgIdGivenErrorCode(errorCode));
            }
        });
    }

    /**
     * Adds the locale region to the params before sending. Every register outcome, success or
     * failure, drops the cached activator number before the alive check, so the cache is cleared
     * even when the screen is gone. Only success records a stat event.
     */
    protected void registerByPhone(final String phone, final PhoneTokenRegisterParams params) {
        AccountLog.d(TAG, "start to register");
        final boolean isActivatorPhone = params.activatorPhoneInfo != null;

        mLoginUIController.registerByPhone(PhoneTokenRegisterParams.copyFrom(params).region(mLocaleRegion).build(),
                new PhoneLoginController.PhoneRegisterCallback() {
                    @Override
                    public void onRegisterSuccess(AccountInfo accountInfo) {
                        if (isActivatorPhone) {
                            statActivatorPhoneEvent("reg_success", 0);
                        } else {
                            statPhoneTicketEvent("reg_success");
                        }

                        clearCatheActivatorPhone(params.activatorPhoneInfo);

                        if (!checkAttachedActivityAlive()) {
                            AccountLog.d(TAG, "attached activity is not alive");
                            return;
                        }

                        // The success screen receives the phone number passed in by the caller
                        // together with the returned account.
                        switchToRegSuccessFragment(phone, accountInfo);
                    }

                    @Override
                    public void onRegisterReachLimit() {
                        clearCatheActivatorPhone(params.activatorPhoneInfo);

                        if (!checkAttachedActivityAlive()) {
                            AccountLog.d(TAG, "attached activity is not alive");
                            return;
                        }

                        showDetailMsgDialog(R.string.passport_register_restricted_title, ErrorInfo.ERROR_PHONE_REG_RESTRICTED.errorMessageId);
                    }

                    @Override
                    public void onTokenExpired() {
                        clearCatheActivatorPhone(params.activatorPhoneInfo);

                        if (!checkAttachedActivityAlive()) {
                            AccountLog.d(TAG, "attached activity is not alive");
                            return;
                        }
                        showDetailMsgDialog(R.string.passport_reg_failed,
                                R.string.passport_identification_expired);
                    }

                    @Override
                    public void onRegisterFailed(PhoneLoginController.ErrorCode errorCode, String detailMessage) {
                        clearCatheActivatorPhone(params.activatorPhoneInfo);

                        if (!checkAttachedActivityAlive()) {
                            AccountLog.d(TAG, "attached activity is not alive");
                            return;
                        }
                        showDetailMsgDialog(R.string.passport_reg_failed,
                                ErrorInfo.getMsgIdGivenErrorCode(errorCode));
                    }
                });
    }

    /**
     * The false argument is the same addToBackStack flag that switchToPhoneTicketLoginFragment
     * exposes. The registration form is therefore replaced without a back-stack entry.
     */
    private void switchToRegSuccessFragment(String phoneNum,
            AccountInfo accountInfo) {

        AccountRegSuccessFragment fragment = AccountRegSuccessFragment.newPhoneInstance(phoneNum, accountInfo, getArguments(), mOnLoginInterface);
        SysHelper.replaceToFragment(getActivity(), fragment, false);
    }

    /**
     * Does nothing on the plain phone path, where the info is null. For an activator phone, the
     * cached number for that SIM slot is invalidated on the shared passport executor instead of
     * the calling thread.
     */
    private void clearCatheActivatorPhone(final ActivatorPhoneInfo activatorPhoneInfo) {
        if (activatorPhoneInfo != null) {
            // clear cache
            XiaomiPassportExecutor.getSingleton().execute(new Runnable() {

                @Override
                public void run() {
                    mActivatorPhoneController.invalidateCathePhoneNum(activatorPhoneInfo.slotId);
                }
            });
        }
    }

    /**
     * Overload for callers that need no action after a successful send.
     */
    protected void sendPhoneVerifyCode(SendPhoneTicketParams params,
            TextView sendVCodeView) {
        sendPhoneVerifyCode(params, sendVCodeView, null);
    }

    /**
     * A null params returns at once, without creating a captcha dialog or contacting the server.
     * The captcha controller is made before the first send so that a captcha demand can be
     * answered. Each answer rebuilds the original params with the captcha code and jid and sends
     * again with the same view and success action.
     */
    protected void sendPhoneVerifyCode(final SendPhoneTicketParams params,
            final TextView sendVCodeView, final Runnable onSuccessRunnable) {
        if (params == null) {
            return;
        }

        mCaptchaDialogController = new CaptchaDialogController(
                getActivity(),
                new CaptchaDialogController.CaptchaInterface() {

                    @Override
                    public void tryCaptcha(String captCode, String captJid) {
                        SendPhoneTicketParams newParams = SendPhoneTicketParams.copyFrom(params).captchaCode(captCode, captJid).build();
                        sendVerifyCode(newParams, sendVCodeView, onSuccessRunnable);

                    }

                    @Override
                    public void onCaptchaRequired() {
                    }

                    @Override
                    public void onCaptchaFinished() {
                    }

                });

        sendVerifyCode(params, sendVCodeView, onSuccessRunnable);
    }

    /**
     * Only a successful send starts the countdown, shows the toast and runs the success action, in
     * that order. Failure, invalid number, SMS limit and expired activator token all dismiss the
     * captcha dialog. A captcha demand keeps the dialog open and loads a new image instead.
     */
    private void sendVerifyCode(SendPhoneTicketParams params, final TextView sendVCodeView, final Runnable onSuccessRunnable) {
        mLoginUIController.sendPhoneLoginTicket(params, new PhoneLoginController.SendPhoneTicketCallback() {
            @Override
            public void onSentSuccess(int notificationTimeout) {
                if (!checkAttachedActivityAlive()) {
                    AccountLog.d(TAG, "attached activity is not alive");
                    return;
                }

                countDownGetVerifyCodeTime(sendVCodeView);
                Toast.makeText(getActivity(), R.string.passport_sms_send_success,
                        Toast.LENGTH_LONG).show();

                if (onSuccessRunnable != null) {
                    onSuccessRunnable.run();
                }

                if (mCaptchaDialogController != null) {
                    mCaptchaDialogController.dismiss();
                }
            }

            @Override
            public void onSentFailed(PhoneLoginController.ErrorCode errorCode, String detailMessage) {
                if (!checkAttachedActivityAlive()) {
                    AccountLog.d(TAG, "attached activity is not alive");
                    return;
                }

                if (mCaptchaDialogController != null) {
                    mCaptchaDialogController.dismiss();
                }

                showDetailMsgDialog(R.string.passport_send_vcode_failed,
                        ErrorInfo.getMsgIdGivenErrorCode(errorCode));
            }

            @Override
            public void onNeedCaptchaCode(String captchaPath) {
                if (!checkAttachedActivityAlive()) {
                    AccountLog.d(TAG, "attached activity is not alive");
                    return;
                }

                // The server returns only a path, which is joined to the account domain to form
                // the captcha image URL. The user's answer comes back through tryCaptcha and
                // triggers another send.
                mCaptchaDialogController.triggerNewCaptchaTask(XMPassport.URLs.ACCOUNT_DOMAIN
                        + captchaPath);
            }

            @Override
            public void onActivatorTokenExpired() {
                // An expired activator token only closes the captcha dialog; no message is shown.
                if (!checkAttachedActivityAlive()) {
                    AccountLog.d(TAG, "attached activity is not alive");
                    return;
                }

                if (mCaptchaDialogController != null) {
                    mCaptchaDialogController.dismiss();
                }
            }

            @Override
            public void onPhoneNumInvalid() {
                if (!checkAttachedActivityAlive()) {
                    AccountLog.d(TAG, "attached activity is not alive");
                    return;
                }

                if (mCaptchaDialogController != null) {
                    mCaptchaDialogController.dismiss();
                }

                showDetailMsgDialog(R.string.passport_send_vcode_failed,
                        ErrorInfo.ERROR_INVALID_PHONE_NUM.errorMessageId);
            }

            @Override
            public void onSMSReachLimit() {
                if (!checkAttachedActivityAlive()) {
                    AccountLog.d(TAG, "attached activity is not alive");
                    return;
                }

                if (mCaptchaDialogController != null) {
                    mCaptchaDialogController.dismiss();
                }

                showDetailMsgDialog(R.string.passport_send_vcode_failed,
                        ErrorInfo.ERROR_SEND_PHONE_VCODE_REACH_LIMIT.errorMessageId);
            }
        });
    }

    /**
     * A null view does nothing, not even the doubling, so the lockout only grows when there is a
     * button to disable. Worked example: the field starts at 30000 ms, the first call runs 60000,
     * the second 120000 and the third 240000. The button stays disabled until onFinish restores
     * the re-get text and enables it again.
     */
    protected void countDownGetVerifyCodeTime(final TextView sendVCodeView) {
        if (sendVCodeView != null) {
            sendVCodeView.setEnabled(false);
            millisCountDownGetVerifyCode *= 2;
            mSendVCodeTimer = new CountDownTimer(millisCountDownGetVerifyCode, 1000) {
                @Override
                public void onTick(long l) {
                    // l is the number of milliseconds left, and integer division turns it into
                    // whole seconds for the label, so 59400 shows as 59.
                    sendVCodeView.setText(getString(R.string.passport_getting_verify_code) + " ("
                            + (l / 1000) + ")");
                }

                @Override
                public void onFinish() {
                    sendVCodeView
                            .setText(getString(R.string.passport_re_get_verify_code));
                    sendVCodeView.setEnabled(true);
                    // Clearing the field marks that no countdown is running, so onDestroy has
                    // nothing to cancel.
                    mSendVCodeTimer = null;
                }
            };
            mSendVCodeTimer.start();
        }
    }

    /**
     * The placeholder is set synchronously before any download. An empty URL, a failed request or
     * an undecodable image therefore all leave it showing. Only a non-null clipped bitmap returned
     * by the task replaces it.
     */
    protected void downloadUserAvatarAndRefresh(final ImageView photoView,
            final String url, final Resources res) {
        if (photoView == null) {
            return;
        }

        // set default photo
        setDefaultAvatar(photoView);

        if (TextUtils.isEmpty(url)) {
            return;
        }

        SimpleFutureTask<Bitmap> avatarTask = new SimpleFutureTask<>(new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                Bitmap avatar = null;
                Bitmap result = null;
                try {
                    if (!TextUtils.isEmpty(url)) {
                        // The response stream is decoded directly. If decoding yields null, the
                        // task ends with null and the placeholder stays.
                        avatar = BitmapFactory.decodeStream(SimpleRequest.getAsStream(url, null, null).getStream());
                    }
                    if (avatar == null) {
                        return null;
                    }
                    // The unclipped source is recycled once the clipped copy exists. The Resources
                    // object used here is the one the caller passed in.
                    result = com.xiaomi.passport.utils.BitmapFactory.createPhoto(res, avatar);
                    avatar.recycle();
                } catch (IOException e) {
                    AccountLog.e(TAG, "IO error when download avatar", e);
                } catch (AccessDeniedException e) {
                    AccountLog.e(TAG, "access denied when download avatar", e);
                } catch (AuthenticationFailureException e) {
                    AccountLog.e(TAG, "auth failed when download avatar", e);
                }
                // If one of the request exceptions was caught, result is still null at this point.
                return result;
            }
        }, new SimpleFutureTask.Callback<Bitmap>() {
            @Override
            public void call(SimpleFutureTask<Bitmap> task) {
                // An interruption or an exception from the task is only logged, and the
                // placeholder stays.
                try {
                    Bitmap avatar = task.get();
                    if (avatar != null) {
                        photoView.setImageBitmap(avatar);
                    }
                } catch (InterruptedException e) {
                    AccountLog.w(TAG, "downloadUserAvatar", e);
                } catch (ExecutionException e) {
                    AccountLog.w(TAG, "downloadUserAvatar", e);
                }
            }
        });
        XiaomiPassportExecutor.getSingleton().submit(avatarTask);
    }

    /**
     * Decodes the bundled default image, runs it through the same createPhoto step as downloaded
     * avatars, then recycles the unclipped source.
     */
    private void setDefaultAvatar(ImageView photoView) {
        Resources res = getResources();
        Bitmap defaultAvatar = BitmapFactory.decodeResource(res, R.drawable.passport_default_avatar);
        Bitmap clippedAvatar = com.xiaomi.passport.utils.BitmapFactory.createPhoto(res, defaultAvatar);
        defaultAvatar.recycle();
        photoView.setImageBitmap(clippedAvatar);
    }

    /**
     * The click is counted at once, before the deferred step runs. A null info is only caught
     * later, inside loginByActivatorPhone.
     */
    protected void blockingLoginByActivatorPhone(final ActivatorPhoneInfo activatorPhoneInfo) {
        statAddAccountCountEvent("click_login_btn");
        blockingForCheckFindDevice(new Runnable() {
            @Override
            public void run() {
                loginByActivatorPhone(activatorPhoneInfo);
            }
        });
    }

    private void loginByActivatorPhone(ActivatorPhoneInfo activatorPhoneInfo) {
        if (activatorPhoneInfo == null) {
            AccountLog.d(TAG, "no activator phone info");
            return;
        }

        // Auto verification reads and verifies the SIM number, then logs in directly. Otherwise an
        // SMS code is sent to the activator number and the user types it on the next screen.
        if (autoVerifyActivatorPhone()) {
            autoVerifyAndThenLogin(activatorPhoneInfo);
        } else {
            activatorPhoneTicketLogin(activatorPhoneInfo);
        }
    }

    protected boolean autoVerifyActivatorPhone() {
        // Returns false when no external passport interface is registered, so the SMS path is
        // taken by default.
        return PassportExternal.getPassportInterface() != null && PassportExternal.getPassportInterface().autoVerifyActivatorPhone();
    }

    private void activatorPhoneTicketLogin(final ActivatorPhoneInfo activatorPhoneInfo) {
        if (activatorPhoneInfo == null) {
            AccountLog.d(TAG, "no activator phone info");
            return;
        }

        // The send request is built from the activator token instead of a typed number, and this
        // fragment's service id is attached.
        SendPhoneTicketParams params = new SendPhoneTicketParams.Builder().phoneHashActivatorToken(activatorPhoneInfo)
                .serviceId(mServiceId).build();
        // Passing a null view means no countdown runs. The code-entry screen opens only after a
        // successful send, and it replaces this fragment inside the container that holds its view,
        // so getView() must still have a parent when this runs.
        sendPhoneVerifyCode(params, null, new Runnable() {
            @Override
            public void run() {
                InputActivatorPhoneVCodeFragment fragment = InputActivatorPhoneVCodeFragment.newInstance(activatorPhoneInfo, getArguments(), mOnLoginInterface);
                SysHelper.replaceToFragment(getActivity(), fragment, false,
                        ((ViewGroup) getView().getParent()).getId());
            }
        });
    }

    /**
     * Each attempt, including every retry, records a verify stat. On success the verified info is
     * the only login parameter, and loginByPhone then adds the service id. On failure the dialog
     * offers password login or a retry that calls this method again with the same info; nothing
     * caps the number of retries.
     */
    private void autoVerifyAndThenLogin(final ActivatorPhoneInfo activatorPhoneInfo) {
        int slotId = activatorPhoneInfo.slotId;
        statActivatorPhoneEvent("verify_activator_phone", 0);
        mActivatorPhoneController.obtainAndVerifyPhoneNum(getActivity(), slotId, new ActivatorPhoneController.VerifyPhoneCallback() {
            @Override
            public void onSuccess(ActivatorPhoneInfo verifiedActivatorPhoneInfo) {
                statActivatorPhoneEvent("success_to_verify_activator_phone", 0);
                PhoneTicketLoginParams params = new PhoneTicketLoginParams.Builder()
                        .verifiedActivatorPhone(verifiedActivatorPhoneInfo).build();
                loginByPhone(params);
            }

            @Override
            public void onFailed() {
                AccountLog.w(TAG, "failed to verify activate phone");
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.passport_error_verify_activator_phone_title)
                        .setMessage(R.string.passport_error_verify_activator_phone_message)
                        .setPositiveButton(R.string.passport_login_other_account, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                switchToPasswordLoginFragment();
                            }
                        })
                        .setNegativeButton(R.string.passport_retry, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                autoVerifyAndThenLogin(activatorPhoneInfo);
                            }
                        })
                        .create().show();
            }
        });
    }

    protected void blockingRegisterGivenNeedPwdConfigure(final ActivatorPhoneInfo activatorPhoneInfo) {
        // The params carry the activator token, and the phone number passed on comes from the same
        // activator info.
        final PhoneTokenRegisterParams params = new PhoneTokenRegisterParams.Builder()
                .phoneHashActivatorToken(activatorPhoneInfo).build();
        blockingForCheckFindDevice(new Runnable() {
            @Override
            public void run() {
                registerGivenNeedPwdConfigure(activatorPhoneInfo.phone, params);
            }
        });
    }

    protected void registerGivenNeedPwdConfigure(String phone, PhoneTokenRegisterParams params) {
        // The NEED_PWD_WHEN_PHONE_REGISTER setting, which counts as false when absent, decides
        // whether a password screen comes first. If so, the params go to that screen; otherwise
        // registration starts at once.
        if (AppConfigure.getInstance().getDisplay(AppConfigure.ConfigureId.NEED_PWD_WHEN_PHONE_REGISTER, false)) {
            switchToInputRegPwdFragment(phone, params);
        } else {
            registerByPhone(phone, params);
        }
    }

    private void switchToInputRegPwdFragment(String phone, PhoneTokenRegisterParams params) {
        AccountLog.d(TAG, "start to set password");

        InputRegisterPasswordFragment fragment = InputRegisterPasswordFragment.newInstance(phone, params, getArguments(), mOnLoginInterface);
        SysHelper.replaceToFragment(getActivity(), fragment, false);
    }

    /**
     * Deferred through the same device check, and the ticket login screen is not added to the back
     * stack.
     */
    protected void blockingSwitchToPhoneLoginFragment() {
        blockingForCheckFindDevice(new Runnable() {
            @Override
            public void run() {
                switchToPhoneTicketLoginFragment(false);
            }
        });
    }

    /**
     * The caller decides whether back returns here. The login interface is passed on so that the
     * new fragment reports to the same listener.
     */
    protected void switchToPhoneTicketLoginFragment(boolean addToBackStack) {
        PhoneTicketLoginFragment fragment = PhoneTicketLoginFragment.newInstance(getArguments());
        fragment.setOnLoginInterface(mOnLoginInterface);
        SysHelper.replaceToFragment(getActivity(), fragment, addToBackStack);
    }

    protected void blockingSwitchToInputPhoneRegisterFragment() {
        // The switch is counted before the device check runs.
        statAddAccountCountEvent("switch_to_reg");
        blockingForCheckFindDevice(new Runnable() {
            @Override
            public void run() {
                switchToInputPhoneRegisterFragment();
            }
        });
    }

    private void switchToInputPhoneRegisterFragment() {
        PhoneTicketRegisterFragment fragment = PhoneTicketRegisterFragment.newInstance(getArguments(), mOnLoginInterface);
        SysHelper.replaceToFragment(getActivity(), fragment, false);
    }

    /**
     * The password login screen gets the same arguments and login interface and replaces this
     * fragment without a back-stack entry.
     */
    protected void switchToPasswordLoginFragment() {
        AccountLoginFragment passwordFragment = new AccountLoginFragment();
        passwordFragment.setArguments(getArguments());
        passwordFragment.setOnLoginInterface(mOnLoginInterface);
        SysHelper.replaceToFragment(getActivity(), passwordFragment, false);
    }

    /**
     * These stat overloads fill unused fields with 0 or null, and each call adds the setup-guide
     * flag and caller package.
     */
    protected void statActivatorPhoneEvent(String statEventType, int statEventTypeFlag) {
        PassportStatHelper.statActivatorPhoneCountEvent(statEventType, statEventTypeFlag, 0, null, mOnSetupGuide, mCallerPackageName);
    }

    protected void statActivatorPhoneEvent(String statEventType, int statEventTypeFlag,
            int statEventValue) {
        PassportStatHelper.statActivatorPhoneCountEvent(statEventType, statEventTypeFlag, statEventValue, null, mOnSetupGuide, mCallerPackageName);
    }

    /**
     * Variant that carries an extra text field instead of a numeric flag and value.
     */
    protected void statActivatorPhoneEvent(String statEventType, String statEventTypeMore) {
        PassportStatHelper.statActivatorPhoneCountEvent(statEventType, 0, 0, statEventTypeMore, mOnSetupGuide, mCallerPackageName);
    }

    /**
     * Phone ticket events carry only the event name along with the setup-guide flag and caller
     * package.
     */
    protected void statPhoneTicketEvent(String statEventType) {
        PassportStatHelper.statPhoneTicketCountEvent(statEventType, mOnSetupGuide, mCallerPackageName);
    }

}
