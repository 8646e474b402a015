/*
 * Checks that registration with the SIM list activates the SIM the user picks. TwoSims stands in
 * as PassportExternal's interface and reports two inserted SIMs. A SimActivateService instance is
 * bound in place of the activation package's service. The test picks the second row and answers
 * the activation prompt with a phone. It then expects the service's refusal to show as a toast.
 * The @After method clears the installed interface, so it never reaches other tests.
 */
package com.xiaomi.passport.ui;

import static com.xiaomi.bbs.TestSupport.tap;
import static com.xiaomi.bbs.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.ListView;

import com.xiaomi.accountsdk.activate.SimActivateService;
import com.xiaomi.passport.PassportExternal;
import com.xiaomi.passport.R;
import com.xiaomi.passport.interfaces.PassportInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The SIM choice: registering by a text message from the SIM that the user picks. */
@RunWith(RobolectricTestRunner.class)
public class SelectSimFragmentTest {

    /** A device with a SIM in each of its two slots. */
    static class TwoSims implements PassportInterface {
        public void checkNetworkPolicy() {
        }

        /**
         * Two SIMs in two slots give the list its two rows.
         */
        public int getSimCount() {
            return 2;
        }

        public int getSlotCount() {
            return 2;
        }

        public String getSimOperatorName(int slotId) {
            // The operator name is "Carrier " plus the slot id, so slot 1 reads "Carrier 1", which
            // is the row the test picks.
            return "Carrier " + slotId;
        }

        public boolean isSimInserted(int slotId) {
            return true;
        }

        public Intent getUserAgreementIntent() {
            return null;
        }

        public Intent getPrivacyPolicyIntent() {
            return null;
        }

        public boolean useUplinkRegister() {
            return true;
        }

        public boolean onGetRemoveAccountAllowed(Account account) {
            return false;
        }

        public boolean supportEmailRegistration() {
            return false;
        }

        public boolean autoVerifyActivatorPhone() {
            return false;
        }

        public String getActivatePackageName() {
            // This package name matches the component that the test binds the service under, so
            // binding to it reaches the given instance.
            return "com.xiaomi.simactivate.service";
        }
    }

    @After
    public void reset() {
        // Without this reset, the two-SIM interface would stay installed for later tests.
        PassportExternal.setPassportInterface(null);
    }

    /**
     * Both SIMs are listed; the second one picked is the one the activation app is asked to activate,
     * and the device's activation service, which can't send the carrier's text, is shown as refusing.
     */
    @Test
    public void pickedSimIsActivatedAndTheServicesAnswerShown() throws Exception {
        PassportExternal.setPassportInterface(new TwoSims());
        // Robolectric hands this SimActivateService object to any bind to that component, so the
        // page talks to it in the same process.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.xiaomi.simactivate.service", "SimActivateService"), new SimActivateService());
        Activity reg = Robolectric.buildActivity(AccountLoginActivity.class,
                new Intent("com.xiaomi.account.action.XIAOMI_ACCOUNT_REG").putExtra("extra_sim_index", 0)).setup().get();

        ListView sims = (ListView) reg.findViewById(android.R.id.list);
        assertEquals(2, sims.getAdapter().getCount());
        assertEquals("Carrier 1", sims.getAdapter().getItem(1));
        // Clicking position 1 selects the second SIM before the confirm button is tapped.
        shadowOf(sims).performItemClick(1);
        tap(reg.findViewById(R.id.btn_confirm));

        ShadowActivity.IntentForResult asked = shadowOf(reg).getNextStartedActivityForResult();
        assertEquals("com.xiaomi.action.PROMPT_ACTIVATE_SIM", asked.intent.getAction());
        // The -1 default makes the check fail if the page left out the extra.
        assertEquals(1, asked.intent.getIntExtra("extra_sim_index", -1));
        // The test answers the prompt as the activation app would, with the activated phone in
        // extra_activate_phone, which moves the page on to the service.
        shadowOf(reg).receiveResult(asked.intent, Activity.RESULT_OK,
                new Intent().putExtra("extra_activate_phone", "+8613800007777"));

        // The wait passes only once the access-denied text is the latest toast.
        assertTrue(waitFor(() -> reg.getString(R.string.passport_error_access_denied)
                .equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
    }
}
