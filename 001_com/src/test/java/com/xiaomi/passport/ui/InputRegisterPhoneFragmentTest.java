/*
 * Drives registration by phone through AccountLoginActivity under Robolectric: the test types into
 * the pages, taps their buttons, and then checks MiAccountManager and the activity results. The
 * code the page texts is read back from the account manager, so each test waits for the code field
 * to appear before it reads the code. The first test goes on from the sign-in screen's
 * registration dialog, and at the end it hands the registration's result back to the sign-in
 * screen. The second test starts registration directly, on a phone that another account has bound.
 * The @After method signs out, so no test starts with an account signed in.
 */
package com.xiaomi.passport.ui;

import static com.xiaomi.bbs.TestSupport.tap;
import static com.xiaomi.bbs.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.xiaomi.passport.R;
import com.xiaomi.passport.accountmanager.MiAccountManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Registering by phone, from the sign-in screen's "Create account". */
@RunWith(RobolectricTestRunner.class)
public class InputRegisterPhoneFragmentTest {
    /**
     * This is the international form that the account is expected to carry. The test types the
     * same number spaced and without the prefix, so the later assertions hold only if the page
     * turns it into this form.
     */
    private static final String PHONE = "+8613800001234";

    @After
    public void signOut() {
        // The first test ends with the new account signed in. Without this sign-out, that account
        // would still be signed in when the next test starts.
        MiAccountManager.get(RuntimeEnvironment.getApplication()).signOut();
    }

    /**
     * The phone gets a texted code; a wrong code is refused and shown, the right one leads to the
     * password page; the account is created with it, signs in, and the sign-in screen ends with it.
     */
    @Test
    public void phoneCodeAndPasswordRegisterAndSignIn() throws Exception {
        MiAccountManager accounts = MiAccountManager.get(RuntimeEnvironment.getApplication());
        // The login action opens the sign-in screen. setup() takes the activity through create,
        // start and resume, so its views can be found at once.
        Activity login = Robolectric.buildActivity(AccountLoginActivity.class,
                new Intent("com.xiaomi.account.action.XIAOMI_ACCOUNT_LOGIN")).setup().get();
        tap(login.findViewById(R.id.btn_reg));
        // The registration button shows a dialog, and the test picks that dialog's
        // reg_by_other_phone entry.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.reg_by_other_phone));
        // The sign-in screen starts registration for a result. The intent is kept so that the
        // result can be handed back with it at the end.
        Intent asked = shadowOf(login).getNextStartedActivityForResult().intent;
        // Robolectric only records a started activity, so the test builds the registration screen
        // itself from a copy of that intent.
        Activity reg = Robolectric.buildActivity(AccountLoginActivity.class, new Intent(asked)).setup().get();

        ((EditText) reg.findViewById(R.id.ev_phone)).setText("138 0000 1234");
        tap(reg.findViewById(R.id.btn_phone_next));
        assertTrue(waitFor(() -> reg.findViewById(R.id.ev_verify_code) != null));
        // The code is looked up by the international form, so this only works if the spaced local
        // number was turned into it.
        String code = accounts.lastTextedCode(PHONE);

        ((EditText) reg.findViewById(R.id.ev_verify_code)).setText(code.equals("000000") ? "111111" : "000000");
        // The wrong code always differs from the texted one: if the texted code is 000000 the test
        // types 111111, and otherwise it types 000000.
        tap(reg.findViewById(R.id.btn_verify));
        // String.valueOf turns a missing toast into the text "null", so the check simply keeps
        // waiting until the verify-code error is shown.
        assertTrue(waitFor(() -> reg.getString(R.string.passport_error_verify_code)
                .equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));

        // a wrong code doesn't use up the texted one
        ((EditText) reg.findViewById(R.id.ev_verify_code)).setText(code);
        tap(reg.findViewById(R.id.btn_verify));
        assertTrue(waitFor(() -> reg.findViewById(R.id.ev_password) != null));
        ((EditText) reg.findViewById(R.id.ev_password)).setText("new-pw");
        ((EditText) reg.findViewById(R.id.ev_confirm_password)).setText("new-pw");
        tap(reg.findViewById(R.id.btn_confirm));

        // The screen finishes only after the account is created and signed in under the phone's
        // international form.
        assertTrue(waitFor(reg::isFinishing));
        assertEquals(PHONE, accounts.getXiaomiAccount().name);
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
        Intent result = shadowOf(reg).getResultIntent();
        assertEquals(PHONE, result.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));

        // The test hands the result back as Android would, then idles the main looper so the
        // sign-in screen handles it and finishes too.
        shadowOf(login).receiveResult(asked, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.isFinishing());
    }

    /**
     * A phone that another account has bound: the page of that account shows; its sign-in button opens
     * the sign-in screen for it, and registering a new account gives the phone to the new one.
     */
    @Test
    public void phoneOfAnotherAccountOffersItOrANewOne() throws Exception {
        MiAccountManager accounts = MiAccountManager.get(RuntimeEnvironment.getApplication());
        // Account 10007 is given this phone before registration starts, so verifying the code
        // leads to that account's page.
        accounts.addTestAccount("10007", "pw-10007");
        accounts.bindTestPhone("10007", "+8613800005678");
        Activity reg = Robolectric.buildActivity(AccountLoginActivity.class,
                new Intent("com.xiaomi.account.action.XIAOMI_ACCOUNT_REG")).setup().get();
        ((EditText) reg.findViewById(R.id.ev_phone)).setText("138 0000 5678");
        tap(reg.findViewById(R.id.btn_phone_next));
        assertTrue(waitFor(() -> reg.findViewById(R.id.ev_verify_code) != null));
        ((EditText) reg.findViewById(R.id.ev_verify_code)).setText(accounts.lastTextedCode("+8613800005678"));
        tap(reg.findViewById(R.id.btn_verify));

        // The page for the account that already exists shows its user id in place of the password
        // page.
        assertTrue(waitFor(() -> reg.findViewById(R.id.btn_confirm_account) != null));
        assertEquals("10007", ((TextView) reg.findViewById(R.id.user_id)).getText().toString());
        tap(reg.findViewById(R.id.btn_confirm_account));
        // This button only starts the sign-in screen with the user id in extra_user_id.
        // Registration stays open, so the same page's new-account button can still be tapped.
        Intent signIn = shadowOf(reg).getNextStartedActivity();
        assertEquals("com.xiaomi.account.action.XIAOMI_ACCOUNT_LOGIN", signIn.getAction());
        assertEquals("10007", signIn.getStringExtra("extra_user_id"));

        tap(reg.findViewById(R.id.btn_reg_account));
        assertTrue(waitFor(() -> reg.findViewById(R.id.ev_password) != null));
        ((EditText) reg.findViewById(R.id.ev_password)).setText("new-pw");
        ((EditText) reg.findViewById(R.id.ev_confirm_password)).setText("new-pw");
        tap(reg.findViewById(R.id.btn_confirm));
        assertTrue(waitFor(reg::isFinishing));
        // The new account signs in with the phone as its name, and asking for the phone's bound
        // account now gives null.
        assertTrue(accounts.checkPassword("+8613800005678", "new-pw"));
        assertEquals(null, accounts.accountOfBoundPhone("+8613800005678"));
    }
}
