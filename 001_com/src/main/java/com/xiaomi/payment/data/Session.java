/*
 * Holds the state of one payment flow for one account: the account, a UUID key, the tokens fetched
 * from the account manager, the server domain, a device id and the PaymentResponse callback that
 * receives the outcome. Sessions are made by newSession or restoreOrUpdateSession and kept in a
 * static soft-reference cache keyed by UUID. They are written into a Bundle as a Parcelable and
 * merged back after recreation. Callers fetch tokens with load or reload, choose the server with
 * updateDomain or updateDomainByOrder (which can reload tokens when the server changes) and obtain
 * a device id with uploadDevice.
 */
package com.xiaomi.payment.data;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;
import com.xiaomi.passport.accountmanager.MiAccountManager;
import com.xiaomi.payment.PaymentApp;
import com.xiaomi.payment.exception.AccountChangedException;
import com.xiaomi.payment.exception.AccountException;
import com.xiaomi.payment.exception.ConnectionException;
import com.xiaomi.payment.exception.NotConnectedException;
import com.xiaomi.payment.exception.PaymentException;
import com.xiaomi.payment.exception.ResultException;
import com.xiaomi.payment.exception.ServiceTokenExpiredException;
import com.xiaomi.payment.task.GetAccountDetailTask;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class Session implements Parcelable {

    private static final String TAG = "Session";

    /**
     * Keys in the per-user preferences that hold the last domain returned by the server and the
     * count of consecutive failed domain requests.
     */
    private static String PREFERENCE_KEY_BASE_URL = "baseUrl";
    private static String PREFERENCE_KEY_SERVICE_ID = "serviceId";
    private static String PREFERENCE_KEY_DOMAIN_CONNNECT_FAIL_TIMES = "failTimes";
    /**
     * A failed domain request while the stored count is below this limit only raises the count.
     * Example: stored counts 0, 1 and 2 become 1, 2 and 3, and a failure read at 3 resets to the
     * defaults, so the fourth failure in a row falls back.
     */
    private static int MAX_DOMAIN_CONNNECT_FAIL_TIMES = 3;

    /**
     * Shared by every Session, so a session can be found again by UUID from any component while
     * the soft reference is still held.
     */
    private static SessionCache sSessionCache = new SessionCache();

    private static final Context sApplicationContext = PaymentApp.getContext();
    /**
     * Milliseconds that loadAccountInfo blocks waiting for the account manager result.
     */
    private static final int GET_AUTHTOKEN_TIMEOUT = 30000;

    private final Account mAccount;
    private final String mUuid;
    private final String mUid;
    /**
     * Stays null until loadSystemAccount runs; it is empty when no account of the type exists,
     * which then never equals mUid.
     */
    private String mSystemUid= null;
    private String mAuthToken;
    private String mServiceToken;
    private String mSecurity;
    /**
     * Empty means not uploaded yet; uploadDevice only contacts the server while this is empty. It
     * is not parceled, so a restored session uploads again.
     */
    private String mDeviceId = "";
    private GetAccountDetailTask.AccountDetail mAccountDetail;

    /**
     * Set to null after a one-shot delivery, which makes canResponse false for every later call.
     */
    private PaymentResponse mResponse;

    /**
     * Set by closeSession. Only the flag is parceled; the code and message are lost when the
     * session is restored.
     */
    private boolean mSessionClosed;
    private int mSessionClosedCode;
    private String mSessionClosedMessage;
    /**
     * Compared by restoreOrUpdateSession to decide whether a saved copy is newer than the cached
     * one. It is set at construction and refreshed by saveSession.
     */
    private long mTimeStamp;

    /**
     * The domain and service id returned by the server. When both are set, updateDomainByOrder
     * reuses them without a network request.
     */
    private String mHost;
    private String mServiceId;

    private final UserStorage mUserStorage;
    private final MemoryStorage mMemoryStorage;

    /**
     * The user id is the account name, and per-user storage is opened under it. The constructor
     * does not add the session to the cache; newSession and restoreOrUpdateSession do that.
     */
    private Session(Account account, String uuid, PaymentResponse response) {
        mAccount = account;
        mUid = account.name;
        mUuid = uuid;
        mResponse = response;
        mTimeStamp = System.currentTimeMillis();
        mUserStorage = UserStorage.newUserStorage(sApplicationContext, mUid);
        mMemoryStorage = MemoryStorage.newMemoryStorage();
        Client.update(sApplicationContext);
    }

    private Session(Account account, PaymentResponse response) {
        this(account, UUID.randomUUID().toString(), response);
    }

    /**
     * Only the first account of the type is used as the signed-in system account.
     */
    public void loadSystemAccount() {
        Account[] accounts = MiAccountManager.get(sApplicationContext).getAccountsByType("com.xiaomi");
        if(accounts.length == 0)
            mSystemUid = "";
        else
            this.mSystemUid = accounts[0].name;
    }

    public static Session newSession(Account account) {
        return newSession(account, null);
    }

    /**
     * A null account is rejected because the constructor reads account.name. The new session, with
     * a random UUID, is cached so that get(uuid) finds it while the soft reference lives.
     */
    public static Session newSession(Account account, PaymentResponse response) {
        if (account == null) {
            throw new IllegalArgumentException();
        }

        Session session = new Session(account, response);
        sSessionCache.put(session);
        return session;
    }

    public static Session get(String uuid) {
        return sSessionCache.get(uuid);
    }

    /**
     * Nothing is written when the uuid is not cached. The timestamp stored here is the one
     * restoreOrUpdateSession compares against the cached copy.
     */
    public static void saveSession(Bundle outState, String uuid) {
        Session session = sSessionCache.get(uuid);
        if (session != null) {
            session.mTimeStamp = System.currentTimeMillis();
            outState.putParcelable("payment_session", session);
        }
    }

    /**
     * Three cases. If the cache has lost the session, the saved copy is used, or a new session is
     * built with the given account and uuid, and it is re-cached. If a cached session exists and
     * the saved copy is strictly newer (cached stamp 100, saved 200), the memory storage, closed
     * flag and stamp are copied into the cached object, which keeps its identity. With equal
     * stamps the cached one is kept unchanged. Either way the global server is then set from the
     * session's domain, or from the defaults.
     */
    public static Session restoreOrUpdateSession(Context context, Bundle savedInstanceState, Account account, String uuid) {
        Session sessionCached = get(uuid);
        Session sessionSaved = null;
        Session sessionDegist = null;
        if (null != savedInstanceState)
            sessionSaved = (Session) savedInstanceState.getParcelable("payment_session");
        if (sessionCached == null) {
            sessionDegist = sessionSaved != null ? sessionSaved : new Session(account, uuid, null);
            sSessionCache.put(sessionDegist);
        } else {
            if ((sessionSaved != null) && (sessionSaved.mTimeStamp > sessionCached.mTimeStamp)) {
                sessionCached.getMemoryStorage().update(sessionSaved.getMemoryStorage());
                sessionCached.mSessionClosed = sessionSaved.mSessionClosed;
                sessionCached.mTimeStamp = sessionSaved.mTimeStamp;
            }
            sessionDegist = sessionCached;
        }
        if (!TextUtils.isEmpty(sessionDegist.mHost) && !TextUtils.isEmpty(sessionDegist.mServiceId))
            PaymentUtils.setServer(sessionDegist.mHost, sessionDegist.mServiceId);
        else
            PaymentUtils.setServer(PaymentUtils.URL_BASE_DEFAULT, PaymentUtils.SERVICE_ID_DEFAULT);
        return sessionDegist;
    }

    /**
     * The account check comes first so that tokens are never requested for an account that is no
     * longer the signed-in one.
     */
    public void load() throws PaymentException {
        if (isAccountChanged()) {
            throw new AccountChangedException();
        } else {
            loadAccountInfo();
        }
    }

    /**
     * The old token is invalidated in the account manager so that the following getAuthToken call
     * cannot hand back the same cached token.
     */
    public void reload() throws PaymentException {
        if (isAccountChanged()) {
            throw new AccountChangedException();
        }

        if (!TextUtils.isEmpty(mAuthToken)) {
            MiAccountManager.get(sApplicationContext).invalidateAuthToken("com.xiaomi", mAuthToken);
        }
        loadAccountInfo();
    }

    /**
     * Re-reads the system account on each call. An absent system account also counts as a change,
     * because the empty string differs from mUid.
     */
    public boolean isAccountChanged() {
        loadSystemAccount();
        return !TextUtils.equals(mSystemUid, mUid);
    }

    /**
     * The tokens are cleared first, so any failure leaves them empty rather than stale. The token
     * is requested for the current PaymentUtils.SERVICE_ID, and the call blocks up to
     * GET_AUTHTOKEN_TIMEOUT.
     */
    private synchronized void loadAccountInfo() throws PaymentException {
        mAuthToken = "";
        mServiceToken = "";
        mSecurity = "";
        AccountManagerFuture<Bundle> future = MiAccountManager.get(sApplicationContext).getAuthToken(mAccount, PaymentUtils.SERVICE_ID, null, true, null, null);
        try {
            Bundle bundle = future.getResult(GET_AUTHTOKEN_TIMEOUT, TimeUnit.MILLISECONDS);
            if (future.isDone() && null != bundle) {
                String userId = bundle.getString(AccountManager.KEY_ACCOUNT_NAME);
                String authToken = bundle.getString(AccountManager.KEY_AUTHTOKEN);
                // Every failure is reported as AccountException, except a result for a different
                // account name, which becomes AccountChangedException.
                if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(authToken)) {
                    throw new AccountException(new ResultException("uid or authToken is empty"));
                } else if (!TextUtils.equals(userId, mAccount.name)) {
                    throw new AccountChangedException();
                } else {
                    // The raw token is kept before parsing, so a later reload can still invalidate
                    // it even when parsing fails.
                    mAuthToken = authToken;
                    // The returned token is an extended token that carries both the service token
                    // and the security value sent with requests; both must be non-empty to
                    // succeed.
                    ExtendedAuthToken extAuthToken = ExtendedAuthToken.parse(authToken);
                    if (extAuthToken == null) {
                        throw new AccountException(new ResultException("Cannot parse ext token"));
                    } else {
                        mServiceToken = extAuthToken.authToken;
                        mSecurity = extAuthToken.security;
                        if (!TextUtils.isEmpty(mServiceToken) && !TextUtils.isEmpty(mSecurity)) {
                            return;
                        } else {
                            throw new AccountException(new ResultException("serviceToken or security is empty"));
                        }
                    }
                }
            } else {
                throw new AccountException();
            }
        } catch (OperationCanceledException ce) {
            throw new AccountException(ce);
        } catch (AuthenticatorException auth) {
            throw new AccountException(auth);
        } catch (IOException ioe) {
            throw new AccountException(new ConnectionException(ioe));
        }
    }

    public synchronized void updateDomain(Context context) throws PaymentException {
        updateDomainByOrder(context, null, null);
    }

    /**
     * When the session already knows its domain, only the server is switched. Otherwise the
     * persisted domain, or the default, is applied first, and then the domain endpoint is asked
     * using the current tokens. When both order and qrOrder are given, only order is sent.
     */
    public synchronized void updateDomainByOrder(Context context, String order, String qrOrder) throws PaymentException {
        if (!TextUtils.isEmpty(mHost) && !TextUtils.isEmpty(mServiceId))
            updateServer(context, mHost, mServiceId);
        else {
            SharedPreferences preferences = getUserPreferences();
            String baseUrl = preferences.getString(PREFERENCE_KEY_BASE_URL, PaymentUtils.URL_BASE_DEFAULT);
            String serviceId = preferences.getString(PREFERENCE_KEY_SERVICE_ID, PaymentUtils.SERVICE_ID_DEFAULT);
            int failTimes = preferences.getInt(PREFERENCE_KEY_DOMAIN_CONNNECT_FAIL_TIMES, 0);
            // Applied before the request so that the domain request goes to the last known server,
            // with tokens reloaded if that server differs.
            updateServer(context, baseUrl, serviceId);

            Connection conn = ConnectionFactory.createAccountConnection(PaymentUtils.URL_DOMAIN, this);
            if (!TextUtils.isEmpty(order)) {
                Connection.Parameter p = conn.getParameter();
                p.add("order", order);
            } else if (!TextUtils.isEmpty(qrOrder)) {
                Connection.Parameter p = conn.getParameter();
                p.add("orderQrUrl", qrOrder);
            }
            JSONObject jo = null;
            try {
                jo = conn.requestJSON();
            } catch (PaymentException e) {
                // A device that is not connected does not raise the failure count; only other
                // request errors do, and every error is rethrown.
                if (e instanceof NotConnectedException)
                    throw e;
                if (failTimes < MAX_DOMAIN_CONNNECT_FAIL_TIMES) {
                    failTimes++;
                    setDomainPreferences(baseUrl, serviceId, failTimes);
                } else {
                    // After the limit, the session domain and the persisted values return to the
                    // defaults with a count of 0, and the global server follows.
                    mHost = null;
                    mServiceId = null;
                    setDomainPreferences(PaymentUtils.URL_BASE_DEFAULT, PaymentUtils.SERVICE_ID_DEFAULT, 0);
                    updateServer(context, PaymentUtils.URL_BASE_DEFAULT, PaymentUtils.SERVICE_ID_DEFAULT);
                }
                throw e;
            }
            int errorCode;
            try {
                // Missing fields raise JSONException, which is turned into ResultException.
                errorCode = jo.getInt("errcode");
            } catch (JSONException e) {
                throw new ResultException("error code not exists", e);
            }

            // 1984: service token expired
            if (errorCode == 1984) {
                throw new ServiceTokenExpiredException();
            }
            String baseUrl1 = null;
            String serviceId1 = null;
            try {
                baseUrl1 = jo.getString("domain");
                serviceId1 = jo.getString("serviceId");
            } catch (JSONException e) {
                throw new ResultException("domain content not exists", e);
            }

            if (!PaymentUtils.checkStrings(baseUrl1, serviceId1)) {
                throw new ResultException("baseUrl or serviceId should not be empty!");
            }

            try {
                // The URL is built only to check its syntax; a malformed domain is rejected before
                // it is stored.
                new URL(baseUrl1);
            } catch (MalformedURLException e) {
                throw new ResultException(e);
            }
            mHost = baseUrl1;
            mServiceId = serviceId1;
            // A domain obtained for a specific order or QR order stays in this session only; it is
            // not persisted and the failure count is not reset.
            if (TextUtils.isEmpty(order) && TextUtils.isEmpty(qrOrder))
                setDomainPreferences(mHost, mServiceId, 0);
            updateServer(context, mHost, mServiceId);
        }
    }

    /**
     * The server is always set. Tokens are reloaded only when the base URL or service id differs
     * from the current one, because loadAccountInfo requests the token for
     * PaymentUtils.SERVICE_ID. The reload can throw AccountChangedException.
     */
    private synchronized void updateServer(Context context, String baseUrl, String serviceId) throws PaymentException {
        if (TextUtils.equals(PaymentUtils.URL_BASE, baseUrl) && TextUtils.equals(PaymentUtils.SERVICE_ID, serviceId))
            PaymentUtils.setServer(baseUrl, serviceId);
        else {
            PaymentUtils.setServer(baseUrl, serviceId);
            reload();
        }
    }

    private synchronized void setDomainPreferences(String baseUrl, String serviceId, int failTime) {
        SharedPreferences preferences = getUserPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREFERENCE_KEY_BASE_URL, baseUrl);
        editor.putString(PREFERENCE_KEY_SERVICE_ID, serviceId);
        editor.putInt(PREFERENCE_KEY_DOMAIN_CONNNECT_FAIL_TIMES, failTime);
        // commit writes synchronously, so the stored count is up to date before the exception in
        // updateDomainByOrder is rethrown.
        editor.commit();
    }

    /**
     * Runs the request at most once per session object, then keeps the returned device id. It
     * sends locale, build, display, package and device identifiers taken from Client, using the
     * account tokens.
     */
    public synchronized void uploadDevice() throws PaymentException {
        if (TextUtils.isEmpty(mDeviceId)) {
            Connection conn = ConnectionFactory.createAccountConnection(PaymentUtils.URL_DEVICE, this);
            Connection.Parameter p = conn.getParameter();
            p.add("la", Client.getLanguage());
            p.add("co", Client.getCountry());
            p.add("carrier", Client.CARRIER);
            p.add("iccid", Client.ICCID);
            p.add("uuid", Client.MD5_IMEI);
            p.add("model", Client.MODEL);
            p.add("device", Client.DEVICE);
            p.add("product", Client.PRODUCT);
            p.add("manufacturer", Client.MANUFACTURER);
            p.add("brand", Client.BRAND);
            p.add("buildType", Client.BUILD_TYPE);
            p.add("sdk", Client.SDK_VERSION);
            p.add("systemVersion", Client.SYSTEM_VERSION);
            p.add("systemRelease", Client.SYSTEM_RELEASE);
            p.add("os", Client.OS);
            p.add("miuiVersion", Client.MIUI_VERSION);
            p.add("miuiUiVersion", Client.MIUI_UI_VERSION);
            p.add("miuiUiVersionCode", Client.MIUI_UI_VERSION_CODE);
            p.add("platform", Client.PLATFORM);
            p.add("displayResolution", Client.DISPLAY_RESOLUTION);
            p.add("displayDensity", Client.DISPLAY_DENSITY);
            p.add("screenSize", Client.SCREEN_SIZE);
            p.add("version", Client.VERSION);
            p.add("package", Client.PACKAGE);
            p.add("apkSign", Client.SIGNATURE);
            p.add("apkChannel", Client.APK_CHANNEL);
            p.add("romChannel", Client.ROM_CHANNEL);
            p.add("imei", Client.IMEI);
            p.add("imsi", Client.IMSI);
            p.add("mac", Client.MAC);
            p.add("androidId", Client.ANDROID_ID);
            JSONObject jo = conn.requestJSON();
            int errorCode;
            try {
                errorCode = jo.getInt("errcode");
            } catch (JSONException e) {
                throw new ResultException("error code not exists", e);
            }
            // 1984: service token expired
            if (errorCode == 1984) {
                throw new ServiceTokenExpiredException();
            }

            String deviceId = null;
            try {
                deviceId = jo.getString("deviceId");
            } catch (JSONException e) {
                throw new ResultException(e);
            }
            // An empty device id is treated as an error so that mDeviceId stays empty and a later
            // call tries again.
            if (TextUtils.isEmpty(deviceId)) {
                throw new ResultException("result has error");
            }
            mDeviceId = deviceId;
        }
    }

    public GetAccountDetailTask.AccountDetail getAccountDetail() {
        return mAccountDetail;
    }

    public void setAccountDetail(GetAccountDetailTask.AccountDetail data) {
        mAccountDetail = data;
    }

    /**
     * Records the close and reports the error, which reaches the response only if it has not yet
     * received a final result.
     */
    public void closeSession(int errCode, String errMsg) {
        mSessionClosed = true;
        mSessionClosedCode = errCode;
        mSessionClosedMessage = errMsg;
        returnError(errCode, errMsg);
    }

    public boolean isSessionClosed() {
        return mSessionClosed;
    }

    public int getSessionClosedCode() {
        return mSessionClosedCode;
    }

    public String getSessionClosedMessage() {
        return mSessionClosedMessage;
    }

    public Account getAccount() {
        return mAccount;
    }

    public String getUserId() {
        return mUid;
    }

    public synchronized String getServiceToken() {
        return mServiceToken;
    }

    public synchronized String getSecurity() {
        return mSecurity;
    }

    public String getUuid() {
        return mUuid;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public boolean canResponse() {
        return mResponse != null && mResponse.canResponse();
    }

    /**
     * The response is kept after this call, so intents can be sent before a final result or error.
     */
    public void returnIntent(Intent intent) {
        if (canResponse()) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("intent", intent);
            mResponse.onResult(bundle);
        }
    }

    /**
     * Delivers once; clearing the response makes later returnResult or returnError calls do
     * nothing.
     */
    public void returnResult(Bundle result) {
        if (canResponse()) {
            mResponse.onResult(result);
            mResponse = null;
        }
    }

    public void returnError(int errorCode, String message) {
        if (canResponse()) {
            mResponse.onError(errorCode, message);
            mResponse = null;
        }
    }

    public void returnError(int errorCode, String message, Bundle extras) {
        if (canResponse()) {
            mResponse.onError(errorCode, message, extras);
            mResponse = null;
        }
    }

    public StorageDir getUserStorage() {
        return mUserStorage.getStorageDir();
    }

    public StorageDir getUserStorage(String name) {
        return mUserStorage.getStorageDir(name);
    }

    public SharedPreferences getUserPreferences() {
        return mUserStorage.getPreference();
    }

    public SharedPreferences getUserPreferences(String name) {
        return mUserStorage.getPreference(name);
    }

    public MemoryStorage getMemoryStorage() {
        return mMemoryStorage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match createFromParcel exactly. Tokens, device id, account detail and
     * the close code and message are not written, so a restored session has to load again.
     */
    @Override
    public void writeToParcel(Parcel out, int flag) {
        out.writeParcelable(mResponse, flag);
        out.writeParcelable(mAccount, flag);
        out.writeString(mUuid);
        out.writeByte((byte) (mSessionClosed ? 1 : 0));
        out.writeLong(mTimeStamp);
        out.writeString(mHost);
        out.writeString(mServiceId);
        mMemoryStorage.writeToParcel(out);
    }

    public static final Parcelable.Creator<Session> CREATOR = new Creator<Session>() {
        @Override
        public Session[] newArray(int size) {
            return new Session[size];
        }

        @Override
        public Session createFromParcel(Parcel in) {
            // PaymentResponse is read with its own class loader; Account uses null, which falls
            // back to the default loader for framework classes.
            PaymentResponse response = in.readParcelable(PaymentResponse.class.getClassLoader());
            Account account = in.readParcelable(null);
            String uuid = in.readString();
            // Built through the constructor, so fresh user storage is opened and the constructor's
            // timestamp is then replaced by the parceled one.
            Session session = new Session(account, uuid, response);
            session.mSessionClosed = (in.readByte() != 0);
            session.mTimeStamp = in.readLong();
            session.mHost = in.readString();
            session.mServiceId = in.readString();
            session.getMemoryStorage().readFromParcel(in);
            return session;
        }
    };

    /**
     * Soft references let the garbage collector drop sessions under memory pressure, in which case
     * get returns null and restoreOrUpdateSession rebuilds the session. Entries are never removed,
     * and putting the same UUID replaces the previous entry.
     */
    private static class SessionCache {

        private static Map<String, SoftReference<Session> > sSessionCache = new HashMap<String, SoftReference<Session> >();

        public Session get(String uuid) {
            synchronized (this) {
                Session session = null;
                // A null or empty uuid always yields null without a map lookup.
                if (!TextUtils.isEmpty(uuid)) {
                    SoftReference<Session> reference = sSessionCache.get(uuid);
                    if (reference != null) {
                        session = reference.get();
                    }
                }
                return session;
            }
        }

        public void put(Session session) {
            synchronized (this) {
                if (session != null)
                    sSessionCache.put(session.mUuid, new SoftReference<Session>(session));
            }
        }
    }

}
