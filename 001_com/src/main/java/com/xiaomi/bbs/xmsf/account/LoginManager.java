/*
 * Keeps the app's sign-in state in memory and writes every change to a private preferences file,
 * so the constructor reloads it after a restart. Sign-in goes through loginLocal or loginSystem,
 * which fetch and parse a service token from MiAccountManager and hand it to onAccountLogin; that
 * method stores ids and tokens and then notifies the AccountListeners. invalidAuthToken drops only
 * the token pair, while logout notifies first and then clears everything, the whole preferences
 * file included. The system-account lookups switch the account manager to system mode and then
 * back to local when a local sign-in is current. Listener lists are guarded by the instance lock
 * and copied before each notification.
 */
package com.xiaomi.bbs.xmsf.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;
import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.BuildConfig;
import com.xiaomi.bbs.model.BbsUserInfo;
import com.xiaomi.bbs.model.BbsUserInfoDetail;
import com.xiaomi.bbs.util.Constants;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.passport.accountmanager.MiAccountManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's login state: who is signed in (user id, encrypted user id), the forum's service token
 * and its security, the pass token, and the forum's profile of that user. The state is kept in
 * the preferences, so it lasts across restarts. The account itself and its tokens come from the
 * account system (MiAccountManager): a local account the user signed in, or the system's. Listeners hear of login, logout and a refused
 * token; the profile listeners hear when the profile has been fetched.
 */
public class LoginManager {
    /**
     * Name of the private preferences file; logout clears the whole file, so every key below is
     * removed together.
     */
    private static final String PREFS = "login_manager";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_ENCRYPTED_USER_ID = "encrypted_user_id";
    private static final String KEY_SERVICE_TOKEN = "service_token";
    private static final String KEY_SECURITY = "security";
    private static final String KEY_PASS_TOKEN = "pass_token";
    private static final String KEY_SYSTEM_LOGIN = "system_login";
    private static final String TAG = "LoginManager";

    public interface AccountListener {
        void onLogin(String userId, String serviceToken, String security);

        /**
         * Called from invalidAuthToken after the token pair is dropped; the user id is still held
         * at that point.
         */
        void onInvalidAuthonToken();

        /**
         * Called from logout before any state is cleared, so getUserId still answers the
         * signed-out user during the callback.
         */
        void onLogout();
    }

    /**
     * Within this class only onFetchSuccess is ever dispatched, through onFetchBbsUserInfoSucceed.
     */
    public interface FetchBbsUserInfoListener {
        void onFetchSuccess();

        void onFetchFailed();

        void onFetchDeprecated();
    }

    /**
     * Built lazily by getInstance or eagerly by initLoginManager; calling initLoginManager again
     * replaces it, reloading state from preferences and leaving the new instance with empty
     * listener lists.
     */
    private static LoginManager sInstance;

    /** The forum's profile of the signed-in user, once fetched or read from the local table. */
    public BbsUserInfo mBbsUserInfo;
    /**
     * Set by updateBbsUserInfoDetail and cleared by logout; it is never written to preferences.
     */
    public BbsUserInfoDetail mBbsUserInfoDetail;

    private final SharedPreferences prefs;
    /**
     * Added to and removed from under the instance lock; notifications iterate over a copy taken
     * under that lock, so a listener may unregister itself during a callback without a
     * ConcurrentModificationException.
     */
    private final List<AccountListener> loginListeners = new ArrayList<AccountListener>();
    private final List<FetchBbsUserInfoListener> fetchListeners = new ArrayList<FetchBbsUserInfoListener>();

    /**
     * In-memory copies of the stored keys; each change writes the field first and then the
     * preferences with apply(), which commits to disk asynchronously.
     */
    private String userId;
    private String encryptedUserId;
    private String serviceToken;
    private String security;
    private String passToken;
    /**
     * True when the current sign-in came from the system account; useLocalIfSignedInLocally reads
     * it to decide whether to switch back to local after a system lookup.
     */
    private boolean systemLogin;

    /**
     * Every key defaults to null (or false), so a first start with an empty file reads as signed
     * out.
     */
    private LoginManager(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        userId = prefs.getString(KEY_USER_ID, null);
        encryptedUserId = prefs.getString(KEY_ENCRYPTED_USER_ID, null);
        serviceToken = prefs.getString(KEY_SERVICE_TOKEN, null);
        security = prefs.getString(KEY_SECURITY, null);
        passToken = prefs.getString(KEY_PASS_TOKEN, null);
        systemLogin = prefs.getBoolean(KEY_SYSTEM_LOGIN, false);
    }

    /** Reads the saved login state; called once when the application starts. */
    public static synchronized void initLoginManager() {
        sInstance = new LoginManager(BbsApp.getContext());
    }

    /**
     * Synchronized so that threads racing on the first call create only one instance.
     */
    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            initLoginManager();
        }
        return sInstance;
    }

    /**
     * The user id alone decides this: an empty string counts as signed out, and a held user id
     * without a token still counts as signed in, as after invalidAuthToken.
     */
    public boolean hasLogin() {
        return !TextUtils.isEmpty(userId);
    }

    public String getUserId() {
        return userId;
    }

    public String getEncryptedUserId() {
        return encryptedUserId;
    }

    public String getServiceToken() {
        return serviceToken;
    }

    public String getSecurity() {
        return security;
    }

    public String getPassToken() {
        return passToken;
    }

    public void setSystemLogin(boolean systemLogin) {
        // Written at once so the mode survives a restart along with the tokens.
        this.systemLogin = systemLogin;
        prefs.edit().putBoolean(KEY_SYSTEM_LOGIN, systemLogin).apply();
    }

    public BbsUserInfoDetail getBbsUserInfoDetail() {
        return mBbsUserInfoDetail;
    }

    public void updateBbsUserInfoDetail(BbsUserInfoDetail detail) {
        mBbsUserInfoDetail = detail;
    }

    public MiAccountManager getMiAccountManager() {
        return MiAccountManager.get(BbsApp.getContext());
    }

    /** Logs in the account just signed in on the local account screens. Runs off the main thread. */
    public void loginLocal() {
        MiAccountManager am = getMiAccountManager();
        // The mode is set to local before the account is read.
        am.setUseLocal();
        Account account = am.getXiaomiAccount();
        // No account gives a null token here; a fetch that throws gives fetchAuthToken's null,
        // which is what parse receives.
        ExtendedAuthToken token = account == null ? null
                : ExtendedAuthToken.parse(fetchAuthToken(account, Constants.Account.DEFAULT_SERVICE_ID));
        if (token == null) {
            LogUtil.w(TAG, "local login failed");
            return;
        }
        setSystemLogin(false);
        // The account name becomes the user id; encrypted id and pass token are stored as null,
        // replacing any earlier values.
        onAccountLogin(account.name, null, token.authToken, token.security, null);
    }

    /** Logs in the system's account with the service token already fetched for it. */
    public void loginSystem(String authToken) {
        ExtendedAuthToken token = ExtendedAuthToken.parse(authToken);
        String id = getSystemAccountId();
        // Both a parsed token and a system account name are required; either missing leaves the
        // earlier state untouched.
        if (token == null || id == null) {
            LogUtil.w(TAG, "system login failed");
            return;
        }
        setSystemLogin(true);
        // The manager is left in system mode for later calls such as refreshServiceToken.
        getMiAccountManager().setUseSystem();
        onAccountLogin(id, null, token.authToken, token.security, null);
    }

    public boolean hasSystemAccount() {
        return getSystemAccount() != null;
    }

    public String getSystemAccountId() {
        Account account = getSystemAccount();
        return account == null ? null : account.name;
    }

    /** The system account's service token for the service, as "token,security"; null on failure. */
    public String getSystemAccountAuthToken(String serviceId) {
        Account account = getSystemAccount();
        if (account == null) {
            return null;
        }
        // The mode goes to system for the fetch and back to local afterwards when a local sign-in
        // is current, so checking the system account does not move a locally signed-in user off
        // their account.
        getMiAccountManager().setUseSystem();
        String token = fetchAuthToken(account, serviceId);
        useLocalIfSignedInLocally();
        return token;
    }

    private Account getSystemAccount() {
        MiAccountManager am = getMiAccountManager();
        // Without system support no switch happens and null is returned.
        if (!am.canUseSystem()) {
            return null;
        }
        am.setUseSystem();
        Account[] accounts = am.getAccountsByType(MiAccountManager.XIAOMI_ACCOUNT_TYPE);
        // The mode is restored before returning, also when the list is empty; the first account of
        // the type is taken.
        useLocalIfSignedInLocally();
        return accounts.length > 0 ? accounts[0] : null;
    }

    /** After a look at the system's accounts, a local sign-in keeps its own tokens. */
    private void useLocalIfSignedInLocally() {
        // Only a held, non-system sign-in switches back; with no sign-in or a system sign-in the
        // manager stays in system mode.
        if (hasLogin() && !systemLogin) {
            getMiAccountManager().setUseLocal();
        }
    }

    /** The forum's token as held; other services' tokens are asked of the account system. */
    public ExtendedAuthToken getExtendedAuthToken(String serviceId) {
        // The forum service is answered from memory with no call to the account manager; after
        // invalidAuthToken or logout the empty token gives null.
        if (Constants.Account.DEFAULT_SERVICE_ID.equals(serviceId)) {
            return TextUtils.isEmpty(serviceToken) ? null : ExtendedAuthToken.build(serviceToken, security);
        }
        // Other service ids ask the account manager's current account, so the local or system mode
        // at this moment decides which account answers.
        Account account = getMiAccountManager().getXiaomiAccount();
        return account == null ? null : ExtendedAuthToken.parse(fetchAuthToken(account, serviceId));
    }

    /** Tells the account system that the held service token is spent, so a refresh gets a new one. */
    public void invalidateServiceToken() {
        // Nothing is sent when no token is held; the token is rebuilt from the held pair in its
        // plain form.
        if (!TextUtils.isEmpty(serviceToken)) {
            getMiAccountManager().invalidateAuthToken(MiAccountManager.XIAOMI_ACCOUNT_TYPE,
                    ExtendedAuthToken.build(serviceToken, security).toPlain());
        }
    }

    /** Fetches a new service token and keeps it; returns it as "token,security", or null. */
    public String refreshServiceToken() {
        Account account = getMiAccountManager().getXiaomiAccount();
        String plain = account == null ? null : fetchAuthToken(account, Constants.Account.DEFAULT_SERVICE_ID);
        ExtendedAuthToken token = ExtendedAuthToken.parse(plain);
        // Only a successful parse replaces the held pair; on failure the old token and security
        // stay in memory and in preferences.
        if (token == null) {
            return null;
        }
        serviceToken = token.authToken;
        security = token.security;
        prefs.edit().putString(KEY_SERVICE_TOKEN, serviceToken).putString(KEY_SECURITY, security).apply();
        // Returns the raw string from the account manager, not the parsed token.
        return plain;
    }

    /** The web pages' service tokens by cookie domain, as held. */
    public Map<String, ExtendedAuthToken> getWebRequiredCachedServiceTokens() {
        Map<String, ExtendedAuthToken> tokens = new HashMap<String, ExtendedAuthToken>();
        ExtendedAuthToken token = getExtendedAuthToken(Constants.Account.DEFAULT_SERVICE_ID);
        if (token != null) {
            // The leading dot makes the build's domain a cookie domain that also covers its
            // subdomains; with no forum token held the map stays empty.
            tokens.put("." + BuildConfig.DOMAIN, token);
        }
        return tokens;
    }

    /** The web pages' service tokens by cookie domain, asked anew of the account system. */
    public Map<String, ExtendedAuthToken> getWebRequiredServiceTokens() {
        Map<String, ExtendedAuthToken> tokens = new HashMap<String, ExtendedAuthToken>();
        // Unlike the cached variant this waits on the account manager and does not store what it
        // fetches; the held pair stays as it was.
        Account account = getMiAccountManager().getXiaomiAccount();
        ExtendedAuthToken token = account == null ? null
                : ExtendedAuthToken.parse(fetchAuthToken(account, Constants.Account.DEFAULT_SERVICE_ID));
        if (token != null) {
            tokens.put("." + BuildConfig.DOMAIN, token);
        }
        return tokens;
    }

    private String fetchAuthToken(Account account, String serviceId) {
        try {
            // getResult waits for the account manager's answer, so callers run off the main
            // thread; any exception, a cancelled or failed request included, is logged and turns
            // into null.
            return getMiAccountManager().getAuthToken(account, serviceId, null, true, null, null)
                    .getResult().getString(AccountManager.KEY_AUTHTOKEN);
        } catch (Exception e) {
            LogUtil.e(TAG, e);
            return null;
        }
    }

    /** Keeps a signed-in account's ids and tokens and tells the listeners. */
    private void onAccountLogin(String userId, String encryptedUserId, String serviceToken, String security,
            String passToken) {
        // Every field is overwritten, nulls included, so a new sign-in never keeps ids or tokens
        // of the previous one; putString with null removes that key from the file.
        this.userId = userId;
        this.encryptedUserId = encryptedUserId;
        this.serviceToken = serviceToken;
        this.security = security;
        this.passToken = passToken;
        prefs.edit().putString(KEY_USER_ID, userId).putString(KEY_ENCRYPTED_USER_ID, encryptedUserId)
                .putString(KEY_SERVICE_TOKEN, serviceToken).putString(KEY_SECURITY, security)
                .putString(KEY_PASS_TOKEN, passToken).apply();
        // Listeners run on the caller's thread after the state is stored, so they can read it back
        // through the getters.
        for (AccountListener l : copy(loginListeners)) {
            l.onLogin(userId, serviceToken, security);
        }
    }

    /** The server refused the service token: it is dropped, and the listeners are told. */
    public void invalidAuthToken() {
        // Only the token pair is dropped; the user id stays, so hasLogin remains true and
        // refreshServiceToken can fetch a new token.
        serviceToken = null;
        security = null;
        prefs.edit().remove(KEY_SERVICE_TOKEN).remove(KEY_SECURITY).apply();
        for (AccountListener l : copy(loginListeners)) {
            l.onInvalidAuthonToken();
        }
    }

    /**
     * Signs out. The listeners are told first, while the user id is still held (they remove the
     * push alias and cookies made from it); then the state and the profile are cleared.
     */
    public void logout() {
        for (AccountListener l : copy(loginListeners)) {
            l.onLogout();
        }
        userId = null;
        encryptedUserId = null;
        serviceToken = null;
        security = null;
        passToken = null;
        systemLogin = false;
        // The profile belongs to the signed-out user and is dropped too; the account manager's
        // mode is not touched here.
        mBbsUserInfo = null;
        mBbsUserInfoDetail = null;
        // clear() empties the whole preferences file, systemLogin included.
        prefs.edit().clear().apply();
    }

    /**
     * Called by the code that finishes the profile fetch; only the success callback is sent from
     * here.
     */
    public void onFetchBbsUserInfoSucceed() {
        for (FetchBbsUserInfoListener l : copy(fetchListeners)) {
            l.onFetchSuccess();
        }
    }

    public synchronized void addLoginListener(AccountListener listener) {
        // Null and duplicates are ignored, so each listener hears an event once.
        if (listener != null && !loginListeners.contains(listener)) {
            loginListeners.add(listener);
        }
    }

    public synchronized void removeLoginListener(AccountListener listener) {
        loginListeners.remove(listener);
    }

    public synchronized void addFetchBbsUserInfoListener(FetchBbsUserInfoListener listener) {
        if (listener != null && !fetchListeners.contains(listener)) {
            fetchListeners.add(listener);
        }
    }

    public synchronized void removeFetchBbsUserInfoListener(FetchBbsUserInfoListener listener) {
        fetchListeners.remove(listener);
    }

    /**
     * Synchronized on the same lock as add and remove, so the snapshot never sees a half-done
     * change.
     */
    private synchronized <T> List<T> copy(List<T> list) {
        return new ArrayList<T>(list);
    }
}
