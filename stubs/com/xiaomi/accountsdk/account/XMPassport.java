/*
 * Stand-in for the vendor account SDK's XMPassport, which can't be had here. The passport server
 * starts each JSON body with a guard prefix; removeSafePrefixAndGetRealBody takes it off. A
 * captcha is fetched from its address: the image, and the "ick" cookie that names it. Registering
 * by phone, signing in by a phone's code and resetting a password go to the sign-in stand-in
 * (MiAccountManager), which keeps the accounts.
 */
package com.xiaomi.accountsdk.account;

import android.accounts.Account;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Pair;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.PhoneTicketLoginParams;
import com.xiaomi.accountsdk.account.data.PhoneTokenRegisterParams;
import com.xiaomi.accountsdk.account.data.RegisterUserInfo;
import com.xiaomi.accountsdk.account.data.SendPhoneTicketParams;
import com.xiaomi.accountsdk.account.exception.InvalidParameterException;
import com.xiaomi.accountsdk.account.exception.InvalidPhoneOrTicketException;
import com.xiaomi.accountsdk.account.exception.TokenExpiredException;
import com.xiaomi.accountsdk.account.exception.UserRestrictedException;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.passport.accountmanager.MiAccountManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class XMPassport {
    public static final String SAFE_PREFIX = "&&&START&&&";

    public static class URLs {
        public static final String ACCOUNT_DOMAIN = "https://account.xiaomi.com";
        public static final String URL_REG_GET_CAPTCHA_CODE = ACCOUNT_DOMAIN + "/pass/getCode?icodeType=register";
    }

    /** Texts a registration code to the phone. */
    public static void sendPhoneRegTicket(String phone, String captchaCode, String ick) {
        MiAccountManager.get(null).sendPhoneRegisterCode(phone);
    }

    /** Checks the code texted to the phone: status 2 when the phone has an account, 1 when another account has it bound, else 0. */
    public static RegisterUserInfo checkRegisterPhone(String phone, String ticket, String hashedSimId)
            throws InvalidPhoneOrTicketException {
        MiAccountManager accounts = MiAccountManager.get(null);
        String token = accounts.checkPhoneRegisterCode(phone, ticket);
        if (token == null) {
            throw new InvalidPhoneOrTicketException("wrong phone or code");
        }
        boolean registered = accounts.hasAccount(phone);
        String bound = accounts.accountOfBoundPhone(phone);
        if (!registered && bound != null) {
            return new RegisterUserInfo(1, bound, bound, token);
        }
        return new RegisterUserInfo(registered ? 2 : 0, registered ? phone : null, phone, token);
    }

    public static void regByEmail(String email, String password) throws InvalidParameterException {
        if (!MiAccountManager.get(null).registerByEmail(email, password)) {
            throw new InvalidParameterException("an account has the address");
        }
    }

    public static void regByPhoneWithToken(String phone, String password, String token, String region)
            throws TokenExpiredException {
        if (!MiAccountManager.get(null).registerByPhone(phone, password, token)) {
            throw new TokenExpiredException("the phone's token is not valid");
        }
    }

    /** Texts a sign-in code to the phone. */
    public static void sendPhoneTicket(SendPhoneTicketParams params) throws InvalidPhoneOrTicketException {
        if (TextUtils.isEmpty(params.phone)) {
            throw new InvalidPhoneOrTicketException("no phone");
        }
        MiAccountManager.get(null).sendPhoneRegisterCode(params.phone);
    }

    /** Signs the phone's account in, by the code texted to it or by the SIM's verified number. */
    public static AccountInfo loginByPhone(PhoneTicketLoginParams params) throws InvalidPhoneOrTicketException {
        MiAccountManager accounts = MiAccountManager.get(null);
        Account account = params.activatorPhoneInfo != null ? accounts.signInVerifiedPhone(params.phone)
                : accounts.signInByPhoneCode(params.phone, params.ticket);
        if (account == null) {
            throw new InvalidPhoneOrTicketException("wrong phone or code");
        }
        return new AccountInfo(account.name);
    }

    /** Registers the phone by the code texted to it and signs the new account in. */
    public static AccountInfo regByPhone(PhoneTokenRegisterParams params)
            throws UserRestrictedException, InvalidPhoneOrTicketException {
        MiAccountManager accounts = MiAccountManager.get(null);
        if (accounts.hasAccount(params.phone)) {
            throw new UserRestrictedException("the phone has an account");
        }
        Account account = accounts.registerByPhoneCode(params.phone, params.ticket, params.password);
        if (account == null) {
            throw new InvalidPhoneOrTicketException("wrong phone or code");
        }
        return new AccountInfo(account.name);
    }

    /** Sets the account's new password; the identity values come from the identity check, which this server doesn't hold. */
    public static void resetPassword(String userId, String password, String identityAuthToken,
            String identityPostHint, String identitySlh) throws IOException, InvalidResponseException,
            InvalidParameterException, AccessDeniedException, AuthenticationFailureException {
        if (!MiAccountManager.get(null).resetPassword(userId, password)) {
            throw new AuthenticationFailureException("no such account");
        }
    }

    public static String removeSafePrefixAndGetRealBody(String body) {
        if (body != null && body.startsWith(SAFE_PREFIX)) {
            return body.substring(SAFE_PREFIX.length());
        }
        return body;
    }

    /** The captcha image at the address and its "ick" cookie, or null when it can't be had. */
    public static Pair<Bitmap, String> getCaptchaImage(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try {
                String ick = null;
                List<String> cookies = conn.getHeaderFields().get("Set-Cookie");
                if (cookies != null) {
                    for (String header : cookies) {
                        for (HttpCookie cookie : HttpCookie.parse(header)) {
                            if ("ick".equals(cookie.getName())) {
                                ick = cookie.getValue();
                            }
                        }
                    }
                }
                InputStream in = conn.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                return bitmap == null ? null : Pair.create(bitmap, ick);
            } finally {
                conn.disconnect();
            }
        } catch (java.io.IOException e) {
            return null;
        }
    }
}
