package com.xiaomi.passport.ui;

import static com.xiaomi.bbs.TestSupport.tap;
import static com.xiaomi.bbs.TestSupport.waitFor;
import static com.xiaomi.bbs.activity.usercenter.NewUserCenterFragmentTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.xiaomi.bbs.activity.MainActivity;
import com.xiaomi.bbs.activity.usercenter.NewUserCenterFragment;
import com.xiaomi.accountsdk.activate.SimActivateService;
import com.xiaomi.bbs.xmsf.account.LoginManager;
import com.xiaomi.passport.PassportExternal;
import com.xiaomi.passport.R;
import com.xiaomi.passport.accountmanager.MiAccountManager;

import forumserver.ForumServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Signing in on the account screens, reached from the my tab's sign-in button; the SIMs' activation there. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginActivityTest {

    @After
    public void signOut() {
        // Both sign-in records and the passport hook are process-wide singletons, so each is
        // cleared after every test, or later tests would start signed in or with this test's SIM
        // setup.
        LoginManager.getInstance().logout();
        MiAccountManager.get(RuntimeEnvironment.getApplication()).signOut();
        PassportExternal.setPassportInterface(null);
    }

    /**
     * The my tab's button opens the sign-in screen (phone page, then "other ways" to the account
     * page). The account service refuses a wrong password and the page shows it; the right one
     * signs in, the screen closes, LoginManager holds the account and the my tab shows the user.
     * Signing in loads the forum user too, so the first tap on a tool that needs it opens the tool.
     */
    @Test
    public void wrongPasswordIsRefusedAndTheRightOneSignsIn() throws Exception {
        ForumServer.start();
        // Account "10001" is registered with the password "right", which the second attempt below
        // uses.
        MiAccountManager.get(RuntimeEnvironment.getApplication()).addTestAccount("10001", "right");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NewUserCenterFragment tab = null;
        // The my tab is found by type among the activity's fragments; if none matches, tab stays
        // null and the next line throws.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof NewUserCenterFragment) tab = (NewUserCenterFragment) f;
        }
        RecyclerView list = tab.getView().findViewById(com.xiaomi.bbs.R.id.mRecycleView);
        // The RecyclerView is measured and laid out by hand so its rows, including the login
        // button, exist as children to be found.
        layout(list);
        tap(list.findViewById(com.xiaomi.bbs.R.id.loginBtn));

        // The tap's intent is only recorded, so it is taken from the shadow and used to build the
        // sign-in screen.
        Intent asked = shadowOf(main).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(AccountLoginActivity.class, asked).setup().get();
        tap(screen.findViewById(R.id.login_by_other_ways));
        // Idling lets the switch from the phone page to the account page finish before its fields
        // are looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        ((EditText) screen.findViewById(R.id.et_account_name)).setText("10001");
        EditText password = screen.findViewById(R.id.et_account_password);
        password.setText("wrong");
        tap(screen.findViewById(R.id.btn_login));
        // The service's answer arrives asynchronously, so the error is polled for rather than read
        // at once.
        assertTrue(waitFor(() -> password.getError() != null));
        assertEquals(screen.getString(R.string.passport_bad_authentication), password.getError().toString());
        assertFalse(screen.isFinishing());
        assertFalse(LoginManager.getInstance().hasLogin());

        password.setText("right");
        tap(screen.findViewById(R.id.btn_login));
        assertTrue(waitFor(screen::isFinishing));
        assertTrue(waitFor(() -> "10001".equals(LoginManager.getInstance().getUserId())));
        // The list is laid out again on every poll so that rows rebound after sign-in, with the
        // user's name and tools, are measured and visible to texts.
        assertTrue(waitFor(() -> {
            layout(list);
            return texts(list).contains("Tester") && texts(list).contains("News");
        }));

        // The forum user must be loaded before the tap, because the tool's tap depends on it to
        // open the tool.
        assertTrue(waitFor(() -> LoginManager.getInstance().mBbsUserInfo != null)); // loaded by signing in
        list.requestLayout();  // the tab at its own size, below which the user scrolls to the "News" tool
        tap(com.xiaomi.bbs.activity.usercenter.MyTabScreensTest.tool(list, "News"));
        Intent opened = shadowOf(main).getNextStartedActivity();
        // The tool opens a host activity that names its fragment class in the "fragment" extra.
        assertEquals(com.xiaomi.bbs.activity.usercenter.NewsListFragment.class.getName(), opened.getStringExtra("fragment"));
    }

    /** The device's activation service says the SIM's status changed; the screen re-reads the statuses when it resumes. */
    private static void statusChanged(ActivityController<AccountLoginActivity> screen, int simIndex, int shown) throws Exception {
        // The broadcast carries the SIM index and an inserted value of 3. The screen reads
        // statuses only on resume, so each poll pauses and resumes it until the note's visibility
        // matches shown.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.xiaomi.action.ACTIVATE_STATUS_CHANGED")
                .putExtra("extra_sim_index", simIndex).putExtra("extra_sim_inserted", 3));
        View alert = screen.get().findViewById(R.id.reg_via_sms_alert);
        assertTrue(waitFor(() -> {
            screen.pause().resume();
            return alert.getVisibility() == shown;
        }));
    }

    /**
     * On a phone that registers by a text message from its SIM, the sign-in page
     * notes the text message while no SIM is activated. The activation service's statuses reach the
     * screen while it is there: SIM 1 not activated keeps the note, SIM 0 activated hides it.
     */
    @Test
    public void aSimsActivationStatusReachesTheSignInScreen() throws Exception {
        PassportExternal.setPassportInterface(new SelectSimFragmentTest.TwoSims());
        // Both SIMs start with status 1, and the application binds this object under the given
        // component name, so the screen reads these statuses.
        SimActivateService service = new SimActivateService();
        service.setSim(0, true, 1);
        service.setSim(1, true, 1);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.xiaomi.simactivate.service", "SimActivateService"), service);
        ActivityController<AccountLoginActivity> screen = Robolectric.buildActivity(AccountLoginActivity.class,
                new Intent("com.xiaomi.account.action.XIAOMI_ACCOUNT_LOGIN")).setup();

        statusChanged(screen, 1, View.VISIBLE);
        // Changing SIM 0 from status 1 to 3 and announcing it is what makes the note disappear.
        service.setSim(0, true, 3);
        statusChanged(screen, 0, View.GONE);
        // The screen is taken through pause, stop and destroy before the test ends.
        screen.pause().stop().destroy();
    }

    private static void layout(View list) {
        // An exact 1080 by 4000 spec forces a full measure and layout regardless of the window, so
        // off-screen rows are created too.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }

    /** The sign-in page's calling code opens the area-code picker; the region picked there sets the page's code. */
    @Test
    public void pickedRegionSetsTheCallingCode() throws Exception {
        Activity login = Robolectric.buildActivity(AccountLoginActivity.class,
                new Intent("com.xiaomi.account.action.XIAOMI_ACCOUNT_LOGIN")).setup().get();
        // The region code starts the picker for a result, which is recorded and retrieved below.
        tap(login.findViewById(R.id.phone_region_iso));
        ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
        // The requested intent is copied with the component the package manager resolves, so the
        // picker is built from what the screen actually asked for.
        Intent toPicker = new Intent(asked.intent).setComponent(
                login.getPackageManager().resolveActivity(asked.intent, 0).activityInfo.getComponentName());
        Activity picker = Robolectric.buildActivity(AreaCodePickerActivity.class, toPicker).setup().get();
        // The picker's list is the first child of the content frame; item 1's label ends with
        // "+852".
        ListView regions = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(String.valueOf(regions.getAdapter().getItem(1)).endsWith("+852"));
        // Clicking item 1 sets the picker's result and finishes it.
        shadowOf(regions).performItemClick(1);
        assertTrue(picker.isFinishing());

        // The picker's result goes back to the sign-in screen under the original request intent.
        // After idling, the region field shows "+852".
        shadowOf(login).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("+852", ((TextView) login.findViewById(R.id.phone_region_iso)).getText().toString());
    }
}
