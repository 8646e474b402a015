/*
 * Tests the phone-ticket sign-in and registration pages, and the register and reset uses of the
 * password page. Each test puts one page on AccountLoginActivity with show. textCode types a
 * phone, asks for a code and reads it back from the shared account manager. enterCode submits a
 * code, and dialogMessage waits for an alert that carries the given text. Whether registration
 * asks for a password comes from the NEED_PWD_WHEN_PHONE_REGISTER configuration flag. The @After
 * method signs out and sets that flag back to false, so every test starts signed out and without a
 * password wanted.
 */
package com.xiaomi.passport.v2.ui;

import static com.xiaomi.bbs.TestSupport.tap;
import static com.xiaomi.bbs.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.xiaomi.passport.R;
import com.xiaomi.passport.accountmanager.MiAccountManager;
import com.xiaomi.passport.data.AppConfigure;
import com.xiaomi.passport.ui.AccountLoginActivity;
import com.xiaomi.passport.ui.AccountRegSuccessFragment;
import com.xiaomi.passport.ui.InputRegisterPasswordFragment;
import com.xiaomi.passport.utils.SysHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The phone-ticket pages: signing in and registering by a texted code, and setting the password. */
@RunWith(RobolectricTestRunner.class)
public class PhoneTicketJobsTest {
    /**
     * The helpers and the tests read and change one account manager, and that manager's state
     * outlives a single test.
     */
    private final MiAccountManager accounts = MiAccountManager.get(RuntimeEnvironment.getApplication());

    @After
    public void reset() {
        accounts.signOut();
        // Two tests set this flag to true. Without this reset, a later test that expects
        // registration with no password would reach the password page instead.
        AppConfigure.getInstance().set(AppConfigure.ConfigureId.NEED_PWD_WHEN_PHONE_REGISTER, false, null);
    }

    /** The sign-in screen, with the page in place of its first one, as the pages replace each other. */
    private static Activity show(Fragment page) {
        Activity activity = Robolectric.buildActivity(AccountLoginActivity.class,
                new Intent("com.xiaomi.account.action.XIAOMI_ACCOUNT_LOGIN")).setup().get();
        // The page replaces the screen's first page, as the pages replace one another. Running the
        // pending transactions right away puts its views in place before the test looks them up.
        SysHelper.replaceToFragment(activity, page, false);
        activity.getFragmentManager().executePendingTransactions();
        return activity;
    }

    private static Fragment page(Activity activity) {
        // The test looks at the page in the content container to see which page has taken over.
        return activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private String textCode(Activity activity, String phone) throws Exception {
        ((EditText) activity.findViewById(R.id.ev_phone)).setText(phone);
        tap(activity.findViewById(R.id.get_vcode_notice));
        // The code button turns disabled once the request has been handled, so that is the sign
        // that the code was texted and can be read.
        assertTrue(waitFor(() -> !activity.findViewById(R.id.get_vcode_notice).isEnabled()));
        return accounts.lastTextedCode(phone);
    }

    private static void enterCode(Activity activity, String code) {
        ((EditText) activity.findViewById(R.id.ev_verify_code)).setText(code);
        tap(activity.findViewById(R.id.btn_verify));
    }

    private static String dialogMessage(Activity activity, int messageId) throws Exception {
        // The callable answers null until the latest dialog is showing as an AlertDialog with the
        // wanted message, and then it answers that message.
        return waitFor(() -> {
            android.app.Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing()
                    && activity.getString(messageId).equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))
                    ? activity.getString(messageId) : null;
        });
    }

    /** A wrong code is refused with the page's message; the right one signs the phone's account in. */
    @Test
    public void phoneTicketSignsIn() throws Exception {
        // This phone already has an account, so the code signs in to it and does not register.
        accounts.addTestAccount("13800002222", "pw-2222x");
        Activity activity = show(PhoneTicketLoginFragment.newInstance(new Bundle()));
        String code = textCode(activity, "13800002222");

        // As in the other tests, 111111 is typed if the texted code is 000000, and 000000
        // otherwise, so the code is always wrong.
        enterCode(activity, code.equals("000000") ? "111111" : "000000");
        // A wrong code is answered with the identification-expired message.
        dialogMessage(activity, R.string.passport_identification_expired);
        assertEquals(null, accounts.getXiaomiAccount());

        enterCode(activity, code);
        assertTrue(waitFor(activity::isFinishing));
        assertEquals("13800002222", accounts.getXiaomiAccount().name);
        // The result intent carries the account name for whoever started the screen.
        assertEquals("13800002222", shadowOf(activity).getResultIntent().getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
    }

    /**
     * With a password wanted, the right code leads to the password page; a password out of the
     * rules is refused there, a good one registers the phone, and the new account goes on signed in.
     */
    @Test
    public void phoneTicketRegistersWithPassword() throws Exception {
        // Turning the flag on sends the right code to the password page and stops it from
        // registering at once.
        AppConfigure.getInstance().set(AppConfigure.ConfigureId.NEED_PWD_WHEN_PHONE_REGISTER, true, null);
        Activity activity = show(PhoneTicketRegisterFragment.newInstance(new Bundle(), null));
        enterCode(activity, textCode(activity, "13800003333"));
        assertTrue(waitFor(() -> page(activity) instanceof InputRegisterPasswordFragment));

        EditText password = (EditText) activity.findViewById(R.id.et_account_password);
        // "short" breaks the password rules. It is refused with an error on the field, and no
        // account is created for the phone.
        password.setText("short");
        tap(activity.findViewById(R.id.btn_password_confirm));
        assertEquals(activity.getString(R.string.passport_error_illegal_pwd), String.valueOf(password.getError()));
        assertFalse(accounts.hasAccount("13800003333"));

        password.setText("good-pass9");
        tap(activity.findViewById(R.id.btn_password_confirm));
        // A good password registers the phone, and the page moves on to the success page, whose
        // prompt names the phone.
        assertTrue(waitFor(() -> page(activity) instanceof AccountRegSuccessFragment));
        assertTrue(accounts.checkPassword("13800003333", "good-pass9"));
        assertTrue(((TextView) activity.findViewById(R.id.reg_success_prompt)).getText().toString().contains("13800003333"));

        // The screen is finishing and the account is signed in right after the tap, with no wait
        // in between.
        tap(activity.findViewById(R.id.btn_reg_success_login));
        assertTrue(activity.isFinishing());
        assertEquals("13800003333", accounts.getXiaomiAccount().name);
    }

    /** The made password is shown, and taking it registers the phone with it. */
    @Test
    public void generatedPasswordRegisters() throws Exception {
        AppConfigure.getInstance().set(AppConfigure.ConfigureId.NEED_PWD_WHEN_PHONE_REGISTER, true, null);
        Activity activity = show(PhoneTicketRegisterFragment.newInstance(new Bundle(), null));
        enterCode(activity, textCode(activity, "13800004444"));
        assertTrue(waitFor(() -> page(activity) instanceof InputRegisterPasswordFragment));

        tap(activity.findViewById(R.id.btn_auto_generate_password));
        // The callable answers the latest dialog once it is a showing AlertDialog, and null before
        // that.
        AlertDialog shown = waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing() ? (AlertDialog) ShadowDialog.getLatestDialog() : null);
        // The made password is the first line of the dialog's message, and it has to pass
        // SysHelper.checkPasswordPattern.
        String made = String.valueOf(shadowOf(shown).getMessage()).split("\n")[0];
        assertTrue(SysHelper.checkPasswordPattern(made));
        // The neutral button takes the made password, and the phone is registered with it.
        tap(shown.getButton(DialogInterface.BUTTON_NEUTRAL));

        assertTrue(waitFor(() -> page(activity) instanceof AccountRegSuccessFragment));
        assertTrue(accounts.checkPassword("13800004444", made));
    }

    /** Without a password wanted, the code registers at once; a phone that has an account is refused. */
    @Test
    public void phoneWithAnAccountIsRestricted() throws Exception {
        accounts.addTestAccount("13800005555", "pw-5555x");
        // The flag keeps the false value from the reset, so the right code registers at once. Here
        // it meets the existing account and is refused.
        Activity activity = show(PhoneTicketRegisterFragment.newInstance(new Bundle(), null));
        enterCode(activity, textCode(activity, "13800005555"));
        dialogMessage(activity, R.string.passport_register_restricted);
        assertTrue(page(activity) instanceof PhoneTicketRegisterFragment);
        // The refusal leaves the account unchanged: it still takes its old password.
        assertTrue(accounts.checkPassword("13800005555", "pw-5555x"));
    }

    /** The reset flow of the password page: the new password replaces the old, and the account signs in with it. */
    @Test
    public void resetPasswordSignsInWithTheNewOne() throws Exception {
        accounts.addTestAccount("13800006666", "old-pass6");
        InputRegisterPasswordFragment reset = new InputRegisterPasswordFragment();
        // getResetPasswordExtras puts the password page in reset mode for this phone, with the
        // given strings passed along and null as the last value.
        reset.setArguments(InputRegisterPasswordFragment.getResetPasswordExtras("13800006666", "ticket",
                "auth", "hint", "slh", null));
        Activity activity = show(reset);
        assertEquals(activity.getString(R.string.passport_reset_password_title),
                ((TextView) activity.findViewById(R.id.set_password_title)).getText().toString());

        ((EditText) activity.findViewById(R.id.et_account_password)).setText("new-pass6");
        tap(activity.findViewById(R.id.btn_password_confirm));
        // The screen finishes once the password is replaced. The sign-in may come later, so it
        // gets its own wait.
        assertTrue(waitFor(activity::isFinishing));
        assertTrue(accounts.checkPassword("13800006666", "new-pass6"));
        assertTrue(waitFor(() -> accounts.getXiaomiAccount() != null));
        assertEquals("13800006666", accounts.getXiaomiAccount().name);
    }
}
