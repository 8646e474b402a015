package com.xiaomi.passport.utils;

import android.accounts.Account;
import android.accounts.AuthenticatorException;
import android.app.Activity;
import android.content.Context;

import com.xiaomi.accountsdk.account.XMPassport;
import com.xiaomi.accountsdk.account.data.RegisterUserInfo;
import com.xiaomi.accountsdk.account.exception.IllegalDeviceException;
import com.xiaomi.accountsdk.account.exception.InvalidParameterException;
import com.xiaomi.accountsdk.account.exception.InvalidPhoneOrTicketException;
import com.xiaomi.accountsdk.account.exception.NeedCaptchaException;
import com.xiaomi.accountsdk.account.exception.SendVerifyCodeExceedLimitException;
import com.xiaomi.accountsdk.account.exception.TokenExpiredException;
import com.xiaomi.accountsdk.account.exception.UserRestrictedException;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.passport.accountmanager.MiAccountManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * The account helpers of the passport screens: the account signed in, and the account server's
 * steps of registering by phone.
 */
public class AccountHelper {

    /** The account signed in on the account system, or null. */
    public static Account getXiaomiAccount(Context context) {
        return MiAccountManager.get(context).getXiaomiAccount();
    }

    /** Has the account server text a registration code to the phone. */
    public static void sendPhoneRegTicket(String phone, String captchaCode, String ick)
            throws IOException, AccessDeniedException, AuthenticationFailureException,
            InvalidResponseException, NeedCaptchaException, IllegalDeviceException,
            SendVerifyCodeExceedLimitException {
        XMPassport.sendPhoneRegTicket(phone, captchaCode, ick);
    }

    /** Checks the code (or, without one, the SIM) for the phone: who has it, and a token to go on with. */
    public static RegisterUserInfo checkRegisterPhone(String phone, String ticket, String hashedSimId)
            throws IOException, AccessDeniedException, AuthenticationFailureException,
            InvalidResponseException, InvalidPhoneOrTicketException, IllegalDeviceException,
            UserRestrictedException {
        return XMPassport.checkRegisterPhone(phone, ticket, hashedSimId);
    }

    /** Creates the account of the phone with its password, by the token the check gave. */
    public static void regByPhoneWithToken(String phone, String password, String token, String region)
            throws IOException, InvalidResponseException, InvalidParameterException,
            AccessDeniedException, AuthenticationFailureException, TokenExpiredException {
        XMPassport.regByPhoneWithToken(phone, password, token, region);
    }

    /** Creates the account of the e-mail address with its password. */
    public static void regByEmail(String email, String password) throws IOException, InvalidParameterException {
        XMPassport.regByEmail(email, password);
    }

    /** After a new password: signs the account in with it, as the sign-in page would. */
    public static void navigateToAutoLogin(Activity activity, final String userId, final String password,
            String packageName, String ticketToken) {
        // The application context keeps the background task from holding the activity after it
        // closes.
        final Context context = activity.getApplicationContext();
        // Signing in runs on the account executor, so this returns at once and the caller learns
        // nothing of the outcome.
        XiaomiPassportExecutor.getSingleton().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    MiAccountManager.get(context).signIn(userId, password);
                } catch (AuthenticatorException e) {
                    // A refused sign-in is only logged, not shown or rethrown.
                    AccountLog.w("AccountHelper", "auto login refused", e);
                }
            }
        });
    }

    /** Keeps the account's avatar, for SysHelper.getAvatarBitmap. */
    public static void downloadAvatarImage(Context context, String userId, String url) throws IOException {
        // Blocking network and file work: call it off the main thread, where Android refuses
        // network access.
        InputStream in = new URL(url).openStream();
        // Replaces any avatar kept before for this user.
        OutputStream out = new FileOutputStream(avatarFile(context, userId));
        try {
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream; with a non-empty buffer it never returns 0
            // before then.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * One path for writing and reading: SysHelper.getAvatarBitmap decodes the same file. The user
     * id becomes part of a file name in the app's private files.
     */
    static File avatarFile(Context context, String userId) {
        return new File(context.getFilesDir(), "passport_avatar_" + userId);
    }
}
