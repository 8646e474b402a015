/*
 * Handles a WebView login request by asking the Android AccountManager for a web-login auth token
 * for the first account of the requested realm, then loading the returned token string as a URL.
 * While this runs, the WebView is hidden behind a WebLoginProcessView animation. A three-state
 * field decides whether page callbacks reach the base class. During a login, the first page start
 * moves the state to finishing, and the next page finish ends the login, restores the title and
 * plays exit and enter animations. If the token request fails, the state is reset and the WebView
 * is shown again directly.
 */
package com.xiaomi.payment.ui.webview;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;

import com.xiaomi.payment.R;

public class LoginWebFragment extends WebFragment {

    /**
     * The states run in order LOGIN_ING, then LOGIN_FINISHING, then LOGIN_FINISHED.
     */
    private enum LoginState {
        LOGIN_ING, // 正在登录中
        LOGIN_FINISHING, // 登录已完成，等待webview加载完成
        LOGIN_FINISHED, // 登录和webview加载完成
    }

    /**
     * Starts as finished so that ordinary page loads reach the superclass until a login request
     * arrives.
     */
    private LoginState mLoginState = LoginState.LOGIN_FINISHED;
    private AccountManager mAccountManager;
    private WebLoginProcessView mWebLoginProcessView;
    private Animation mLoginFinishWebViewEnterAnim;
    private Animation mLoginFinishLoginProcessExitAnim;
    private LoginProcessAnimFinishListener mLoginProcessAnimFinishListener;
    private Animation.AnimationListener mLoginAnimFinishListener;

    @Override
    public void doActivityCreated(Bundle savedInstanceState) {
        mAccountManager = AccountManager.get(getActivity());
        appendUA("XiaoMi/MiuiBrowser/4.3");
        super.doActivityCreated(savedInstanceState);
    }

    @Override
    protected void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
        // While the fragment is going back, the login request is not served and the fragment
        // finishes instead.
        if (isBacking()) {
            finish();
        } else {
            Account[] accounts = mAccountManager.getAccountsByType(realm);
            // With no account of the requested realm, the request is dropped: the state stays
            // unchanged and the WebView stays visible.
            if (accounts.length == 0) {
                return;
            }
            mLoginState = LoginState.LOGIN_ING;
            startLoginAnim();
            // The request args get the prefix "weblogin:", so args "x=1" become token type
            // "weblogin:x=1". Only the first matching account is ever used.
            String authTokenType = "weblogin:" + args;
            // The request is asynchronous and mAuthTokenCallBack receives the result. The activity
            // is passed so the account manager can show any prompt it needs.
            mAccountManager.getAuthToken(accounts[0], authTokenType, null, mActivity,
                    mAuthTokenCallBack, null);
            super.onReceivedLoginRequest(view, realm, account, args);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // In LOGIN_ING, the first page start only advances the state. Any start during
        // LOGIN_FINISHING is swallowed and never reaches the base class.
        if (mLoginState == LoginState.LOGIN_FINISHED) {
            super.onPageStarted(view, url, favicon);
        }
        else if (mLoginState == LoginState.LOGIN_ING) {
            mLoginState = LoginState.LOGIN_FINISHING;
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (mLoginState == LoginState.LOGIN_FINISHED) {
            super.onPageFinished(view, url);
        }
        else if (mLoginState == LoginState.LOGIN_FINISHING) {
            // The page finish that follows the login ends it. The page's own title replaces the
            // login title that startLoginAnim set.
            mLoginState = LoginState.LOGIN_FINISHED;
            setTitle(view.getTitle());
            if (mWebLoginProcessView != null && mWebLoginProcessView.getVisibility() == View.VISIBLE) {
                 // Created once and reused by later logins. It runs after the process view's own
                 // finish animation reports completion.
                 if (mLoginProcessAnimFinishListener == null) {
                     mLoginProcessAnimFinishListener = new LoginProcessAnimFinishListener() {

                        @Override
                        public void OnLoginProcessAnimFinished() {
                            if (mLoginAnimFinishListener == null) {
                                mLoginAnimFinishListener = new Animation.AnimationListener() {

                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        // One listener serves both animations and tells them apart
                                        // by identity. When the enter animation ends, the WebView
                                        // is shown. When the exit animation ends, the process view
                                        // is removed from the container and its reference cleared.
                                        if (animation == mLoginFinishWebViewEnterAnim) {
                                            mWebView.setVisibility(View.VISIBLE);
                                        }
                                        else if (animation == mLoginFinishLoginProcessExitAnim) {
                                            mWebContainer.removeView(mWebLoginProcessView);
                                            mWebLoginProcessView = null;
                                        }
                                    }
                                };
                            }
                            mLoginFinishWebViewEnterAnim.
                                setAnimationListener(mLoginAnimFinishListener);
                            mLoginFinishLoginProcessExitAnim.
                                setAnimationListener(mLoginAnimFinishListener);
                            // Both animations start together, so the WebView fades in while the
                            // process view leaves.
                            mWebView.startAnimation(mLoginFinishWebViewEnterAnim);
                            mWebLoginProcessView.startAnimation(mLoginFinishLoginProcessExitAnim);
                        }
                     };
                 }
                 mWebLoginProcessView.loginFinishAnim(mLoginProcessAnimFinishListener);
            }
        }
    }

    @Override
    protected void showError(String errorDesc, boolean showButton) {
        // The error is always shown without a button, whatever the caller asked for.
        super.showError(errorDesc, false);
    }

    /**
     * Each call adds a new full-size process view to the container and hides the WebView and the
     * indeterminate progress bar until the login ends.
     */
    private void startLoginAnim() {
        initAnim();
        setTitle(R.string.mibi_web_login);
        getMiuiActionBar().setProgressBarIndeterminateVisibility(false);
        mWebView.setVisibility(View.GONE);
        mWebLoginProcessView = new WebLoginProcessView(getActivity());
        mWebContainer.addView(mWebLoginProcessView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mWebLoginProcessView.setVisibility(View.VISIBLE);
        mWebLoginProcessView.startLoginAnim(mTitle);
    }

    /**
     * Each animation is loaded once and then reused by every later login.
     */
    private void initAnim() {
        if (mLoginFinishWebViewEnterAnim == null) {
            mLoginFinishWebViewEnterAnim = AnimationUtils.loadAnimation(getActivity(),
                    R.animator.mibi_web_login_finish_webview_enter);
        }
        if (mLoginFinishLoginProcessExitAnim == null) {
            mLoginFinishLoginProcessExitAnim = AnimationUtils.loadAnimation(getActivity(),
                    R.animator.mibi_web_login_finish_login_process_exit);
        }
    }

    interface LoginProcessAnimFinishListener {
        public void OnLoginProcessAnimFinished();
    }

    private final AccountManagerCallback<Bundle> mAuthTokenCallBack =
            new AccountManagerCallback<Bundle>() {

                @Override
                public void run(AccountManagerFuture<Bundle> future) {
                    try {
                        final Bundle bundle = future.getResult();
                        String stsResult = bundle.getString(AccountManager.KEY_AUTHTOKEN);
                        // An empty token loads nothing, so the state stays LOGIN_ING and the
                        // process view stays on screen.
                        if (!TextUtils.isEmpty(stsResult)) {
                            mWebView.loadUrl(stsResult);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        mLoginState = LoginState.LOGIN_FINISHED;
                        if (mWebLoginProcessView != null) {
                            mWebContainer.removeView(mWebLoginProcessView);
                            mWebLoginProcessView = null;
                        }
                        mWebView.setVisibility(View.VISIBLE);
                    }
                }
            };
}
