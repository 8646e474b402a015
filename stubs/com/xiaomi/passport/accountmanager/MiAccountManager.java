/*
 * Stand-in for the vendor's account SDK (MiAccountManager), a sign-in service that can't be had
 * here. It keeps the accounts in memory. No account exists until a test's own call adds one with
 * its password (addTestAccount) and signs it in (signIn); a wrong password is refused. A signed-in
 * account gets a service token per service, "token,security" as ExtendedAuthToken reads it, and
 * for a web page's sign-in ("weblogin:") the address that signs the page in; the
 * app's sign-in screens (passport.ui) ask signIn with what the user typed. There is no system
 * account service on this host (canUseSystem is false). addAccount answers with the signed-in
 * account; when there is none and an activity asks, it starts the app's sign-in screen and answers
 * as that screen does, else it answers as cancelled. Registering by phone: the account server
 * texts a code to the phone (a test reads it with lastTextedCode, as the phone's owner would); the
 * right code gives a token, and the token registers the phone with a password, as an account
 * named by the phone number; a phone that a test bound to another account (bindTestPhone) is
 * answered as maybe given up by it, until a new account registers it. An e-mail address registers
 * at once, unless an account has it. A phone's account also signs in by the code texted to it,
 * or by its number when the phone-number service verified the SIM; a password is reset for a
 * known account.
 */
package com.xiaomi.passport.accountmanager;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class MiAccountManager {
    public static final String XIAOMI_ACCOUNT_TYPE = "com.xiaomi";
    private static final String WEB_LOGIN = "weblogin:";

    private static final MiAccountManager sInstance = new MiAccountManager();

    private final Map<String, String> mPasswords = new HashMap<String, String>();
    private final Map<String, Integer> mTokenGenerations = new HashMap<String, Integer>();
    private final Map<String, String> mTextedCodes = new HashMap<String, String>();
    private final Map<String, String> mRegisterTokens = new HashMap<String, String>();
    private final Map<String, String> mBoundPhones = new HashMap<String, String>();
    private final Random mRandom = new Random();
    private Account mSignedIn;
    private boolean mUseSystem;

    public static MiAccountManager get(Context context) {
        return sInstance;
    }

    /** A test's own call: the account exists from now on, with this password. */
    public synchronized void addTestAccount(String userId, String password) {
        mPasswords.put(userId, password);
    }

    /**
     * Signs the account in when the password is the one it was added with.
     *
     * @throws AuthenticatorException for an unknown account or a wrong password
     */
    public synchronized Account signIn(String userId, String password) throws AuthenticatorException {
        String expected = mPasswords.get(userId);
        if (expected == null || !expected.equals(password)) {
            throw new AuthenticatorException("wrong user id or password");
        }
        mSignedIn = new Account(userId, XIAOMI_ACCOUNT_TYPE);
        return mSignedIn;
    }

    /** The account server's check of a password (the server stand-in asks it). */
    public synchronized boolean checkPassword(String userId, String password) {
        String expected = mPasswords.get(userId);
        return expected != null && expected.equals(password);
    }

    /** Texts a new registration code to the phone. */
    public synchronized void sendPhoneRegisterCode(String phone) {
        mTextedCodes.put(phone, String.format("%06d", mRandom.nextInt(1000000)));
    }

    /** A test's own call: the last code texted to the phone, as its owner reads it. */
    public synchronized String lastTextedCode(String phone) {
        return mTextedCodes.get(phone);
    }

    /** The token to register the phone with, or null when the code isn't the one texted to it. */
    public synchronized String checkPhoneRegisterCode(String phone, String code) {
        if (!takeTextedCode(phone, code)) {
            return null;
        }
        String token = Long.toHexString(mRandom.nextLong());
        mRegisterTokens.put(token, phone);
        return token;
    }

    /** Whether the code is the one last texted to the phone; a right code is used up. */
    private boolean takeTextedCode(String phone, String code) {
        if (code == null || !code.equals(mTextedCodes.get(phone))) {
            return false;
        }
        mTextedCodes.remove(phone);
        return true;
    }

    /** Registers the address with the password; false when an account has it. */
    public synchronized boolean registerByEmail(String email, String password) {
        if (mPasswords.containsKey(email)) {
            return false;
        }
        mPasswords.put(email, password);
        return true;
    }

    /** A test's own call: the account has the phone bound too, and may have given it up since. */
    public synchronized void bindTestPhone(String userId, String phone) {
        mBoundPhones.put(phone, userId);
    }

    /** The account that has the phone bound, or null. */
    public synchronized String accountOfBoundPhone(String phone) {
        return mBoundPhones.get(phone);
    }

    public synchronized boolean hasAccount(String userId) {
        return mPasswords.containsKey(userId);
    }

    /** Registers the phone with the password; false when the token isn't one given for it. */
    public synchronized boolean registerByPhone(String phone, String password, String token) {
        if (!phone.equals(mRegisterTokens.remove(token))) {
            return false;
        }
        mPasswords.put(phone, password);
        mBoundPhones.remove(phone);
        return true;
    }

    /** Signs the phone's account in by the code last texted to it; null for a wrong code or a phone without an account. */
    public synchronized Account signInByPhoneCode(String phone, String code) {
        if (!mPasswords.containsKey(phone) || !takeTextedCode(phone, code)) {
            return null;
        }
        return signInRegistered(phone);
    }

    /** Signs the phone's account in; the phone-number service has verified that this device has the phone. */
    public synchronized Account signInVerifiedPhone(String phone) {
        return mPasswords.containsKey(phone) ? signInRegistered(phone) : null;
    }

    /** Registers the phone by the code texted to it, with the password (null: none), and signs it in; null for a wrong code. */
    public synchronized Account registerByPhoneCode(String phone, String code, String password) {
        String token = checkPhoneRegisterCode(phone, code);
        if (token == null || !registerByPhone(phone, password, token)) {
            return null;
        }
        return signInRegistered(phone);
    }

    private Account signInRegistered(String userId) {
        mSignedIn = new Account(userId, XIAOMI_ACCOUNT_TYPE);
        return mSignedIn;
    }

    /** Sets a new password for the account; false when there is no such account. */
    public synchronized boolean resetPassword(String userId, String password) {
        if (!mPasswords.containsKey(userId)) {
            return false;
        }
        mPasswords.put(userId, password);
        return true;
    }

    public synchronized void signOut() {
        mSignedIn = null;
    }

    public boolean canUseSystem() {
        return false;
    }

    public void setUseSystem() {
        mUseSystem = true;
    }

    public void setUseLocal() {
        mUseSystem = false;
    }

    public boolean isUseSystem() {
        return mUseSystem;
    }

    public synchronized Account getXiaomiAccount() {
        return mSignedIn;
    }

    public synchronized Account[] getAccountsByType(String type) {
        if (mSignedIn != null && mSignedIn.type.equals(type)) {
            return new Account[] {mSignedIn};
        }
        return new Account[0];
    }

    public AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType,
            Bundle options, boolean notifyAuthFailure, AccountManagerCallback<Bundle> callback,
            Handler handler) {
        // The options, notifyAuthFailure and handler are ignored. The answer is ready on return,
        // and the callback runs at once on the calling thread, whereas Android's AccountManager
        // posts it to the handler's thread.
        return answer(tokenBundle(account, authTokenType), callback);
    }

    public AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType,
            Bundle options, Activity activity, AccountManagerCallback<Bundle> callback,
            Handler handler) {
        // The activity and handler are ignored, so no prompt is ever started. An account that is
        // not signed in gets an AuthenticatorException, and the callback runs at once on the
        // calling thread rather than on the handler's thread as with Android's AccountManager.
        return answer(tokenBundle(account, authTokenType), callback);
    }

    /** A later getAuthToken for the same account and service gives a new token. */
    public synchronized void invalidateAuthToken(String accountType, String authToken) {
        for (Map.Entry<String, Integer> e : mTokenGenerations.entrySet()) {
            if (authToken != null && authToken.startsWith(e.getKey() + "-" + e.getValue() + ",")) {
                e.setValue(e.getValue() + 1);
            }
        }
    }

    public AccountManagerFuture<Bundle> addAccount(String accountType, String authTokenType,
            String[] requiredFeatures, Bundle addAccountOptions, Activity activity,
            AccountManagerCallback<Bundle> callback, Handler handler) {
        Account account = getXiaomiAccount();
        Object result;
        if (account == null && activity != null) {
            return startSignInScreen(addAccountOptions, authTokenType, activity, callback);
        } else if (account == null) {
            result = new OperationCanceledException("no account signed in");
        } else {
            Bundle bundle = new Bundle();
            bundle.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            bundle.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true);
            result = bundle;
        }
        return answer(result, callback);
    }

    private static AccountManagerFuture<Bundle> startSignInScreen(Bundle options, String serviceId,
            Activity activity, AccountManagerCallback<Bundle> callback) {
        final Answer answer = new Answer(callback);
        LocalAccountAuthenticatorResponse response = new LocalAccountAuthenticatorResponse(
                new LocalAccountAuthenticatorResponse.Callback() {
                    @Override
                    public void onResult(Bundle result) {
                        answer.give(result);
                    }

                    @Override
                    public void onRequestContinued() {
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        answer.give(new OperationCanceledException(errorMessage));
                    }
                });
        Intent intent = new Intent("com.xiaomi.account.action.XIAOMI_ACCOUNT_LOGIN");
        if (options != null) {
            intent.putExtras(options);
        }
        intent.putExtra("service_id", serviceId);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE,
                new RetriableAccountAuthenticatorResponse(response));
        intent.setPackage(activity.getPackageName());
        activity.startActivity(intent);
        return answer;
    }

    private synchronized Object tokenBundle(Account account, String service) {
        if (account == null || !account.equals(mSignedIn)) {
            return new AuthenticatorException("account not signed in");
        }
        boolean web = service.startsWith(WEB_LOGIN);
        String key = account.name + "/" + (web ? "weblogin" : service);
        Integer generation = mTokenGenerations.get(key);
        if (generation == null) {
            generation = 0;
            mTokenGenerations.put(key, generation);
        }
        Bundle bundle = new Bundle();
        bundle.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        bundle.putString(AccountManager.KEY_AUTHTOKEN, web ? webLoginAddress(service.substring(WEB_LOGIN.length()), key + "-" + generation)
                : ExtendedAuthToken.build(key + "-" + generation, "security-" + account.name).toPlain());
        return bundle;
    }

    /**
     * A web page's sign-in ("weblogin:" and the page's arguments, "callback" naming the page): the
     * address of /sts on the page's host, which keeps the token as that host's cookie and goes back
     * to the page (the server stand-in's ForumRoutes).
     */
    private static String webLoginAddress(String args, String token) {
        Uri page = Uri.parse(String.valueOf(Uri.parse("?" + args).getQueryParameter("callback")));
        String origin = page.getHost() == null ? "https://account.example" : page.getScheme() + "://" + page.getEncodedAuthority();
        return origin + "/sts?" + args + "&serviceToken=" + Uri.encode(token);
    }

    /** Whether this service gave the token ("USER/SERVICE-N") and has not taken it back since. */
    public synchronized boolean isGivenToken(String token) {
        int dash = token.lastIndexOf('-');
        Integer generation = dash < 0 ? null : mTokenGenerations.get(token.substring(0, dash));
        return generation != null && token.substring(dash + 1).equals(String.valueOf(generation));
    }

    private static AccountManagerFuture<Bundle> answer(Object result, AccountManagerCallback<Bundle> callback) {
        return new Answer(callback).give(result);
    }

    /** An answer given at once or later (a bundle or the exception); the callback runs when it is given. */
    private static class Answer implements AccountManagerFuture<Bundle> {
        private final AccountManagerCallback<Bundle> mCallback;
        private volatile Object mResult;

        Answer(AccountManagerCallback<Bundle> callback) {
            mCallback = callback;
        }

        Answer give(Object result) {
            mResult = result;
            if (mCallback != null) {
                mCallback.run(this);
            }
            return this;
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public boolean isDone() {
            return mResult != null;
        }

        @Override
        public Bundle getResult() throws OperationCanceledException, AuthenticatorException {
            Object result = mResult;
            // An unanswered result throws at once here, whereas an AccountManager future's
            // getResult blocks until the answer comes.
            if (result == null) {
                throw new OperationCanceledException("not answered yet");
            }
            if (result instanceof OperationCanceledException) {
                throw (OperationCanceledException) result;
            }
            if (result instanceof AuthenticatorException) {
                throw (AuthenticatorException) result;
            }
            return (Bundle) result;
        }

        @Override
        public Bundle getResult(long timeout, TimeUnit unit)
                throws OperationCanceledException, AuthenticatorException {
            // The timeout is ignored; an AccountManager future waits up to that long for the
            // answer.
            return getResult();
        }
    }
}
