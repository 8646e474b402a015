/*
 * Drives e-mail registration through the real activities under Robolectric. The login action
 * starts the sign-in activity, whose register button opens a dialog, and the dialog's e-mail
 * choice starts a second AccountLoginActivity for result. A taken address must raise the
 * email-taken toast and keep that screen open. A fresh one must finish it with RESULT_OK and
 * become the signed-in account.
 */
package com.xiaomi.passport.ui;

import static com.xiaomi.bbs.TestSupport.tap;
import static com.xiaomi.bbs.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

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

/** Registering by e-mail, from the sign-in screen's "Create account". */
@RunWith(RobolectricTestRunner.class)
public class InputEmailFragmentTest {

    /**
     * Runs after the test whether it passes or fails, so the account registered here does not stay
     * signed in for other tests sharing the application.
     */
    @After
    public void signOut() {
        MiAccountManager.get(RuntimeEnvironment.getApplication()).signOut();
    }

    /** An address that has an account is refused and shown; a new one registers and signs in. */
    @Test
    public void takenAddressIsRefusedAndANewOneRegisters() throws Exception {
        MiAccountManager accounts = MiAccountManager.get(RuntimeEnvironment.getApplication());
        // Seeds an existing account so the first attempt takes the taken-address path.
        accounts.addTestAccount("taken@example.com", "pw");
        Activity login = Robolectric.buildActivity(AccountLoginActivity.class,
                new Intent("com.xiaomi.account.action.XIAOMI_ACCOUNT_LOGIN")).setup().get();
        tap(login.findViewById(R.id.btn_reg));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.reg_by_email));
        // Robolectric records started activities without launching them, so the intent the
        // dialog's choice asked for is taken from the shadow and built by hand on the next line.
        Intent asked = shadowOf(login).getNextStartedActivityForResult().intent;
        Activity reg = Robolectric.buildActivity(AccountLoginActivity.class, asked).setup().get();

        ((EditText) reg.findViewById(R.id.ev_email)).setText("taken@example.com");
        ((EditText) reg.findViewById(R.id.ev_password)).setText("new-pw");
        tap(reg.findViewById(R.id.btn_confirm));
        // waitFor keeps polling until the condition holds or gives up, and its answer is asserted
        // true. The toast is compared with the app's own string resource, not a literal.
        assertTrue(waitFor(() -> reg.getString(R.string.passport_error_email_taken)
                .equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        // A refusal must leave the form open for another try.
        assertFalse(reg.isFinishing());

        ((EditText) reg.findViewById(R.id.ev_email)).setText("new@example.com");
        // The password field still holds "new-pw"; only the address changes.
        tap(reg.findViewById(R.id.btn_confirm));
        assertTrue(waitFor(reg::isFinishing));
        assertEquals("new@example.com", accounts.getXiaomiAccount().name);
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
    }
}
