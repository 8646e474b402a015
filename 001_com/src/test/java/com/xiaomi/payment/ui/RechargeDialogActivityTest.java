/*
 * Drives the wallet's recharge flow under Robolectric against the ForumServer data, which every
 * helper and test shares through ForumServer.start(). wallet() signs in and opens the wallet.
 * rechargeDialog() gets past the notes prompt and waits for the method grid. method() opens one
 * method by its label. The tests then tap recharge and read the charge the server recorded, so the
 * helpers must run in that order. Robolectric does not deliver an activity's result to its parent,
 * so each finished screen's result is passed back by hand with receiveResult before the parent can
 * move on.
 */
package com.xiaomi.payment.ui;

import static com.xiaomi.bbs.TestSupport.signInAccount;
import static com.xiaomi.bbs.TestSupport.tap;
import static com.xiaomi.payment.MiliCenterEntryActivityTest.next;
import static com.xiaomi.payment.MiliCenterEntryActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.xiaomi.payment.MiliCenterEntryActivity;
import com.xiaomi.payment.R;
import com.xiaomi.payment.data.PaymentUtils;
import com.xiaomi.payment.ui.fragment.BaseRechargeFragment;

import forumserver.ForumServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * Recharging from the wallet; the methods come from the pay server, one is chosen, and it
 * ends unpaid; set paid by the test, the success page shows, and back in the wallet the balance is
 * asked for again. A voucher and SMS pay end unpaid too.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class RechargeDialogActivityTest {

    /**
     * Joins the integer and fractional text views as they are shown; the tests only compare it for
     * a change, so its format does not matter.
     */
    private static String balance(Activity center) {
        return ((TextView) center.findViewById(R.id.integer_part)).getText().toString()
                + ((TextView) center.findViewById(R.id.fractional_part)).getText();
    }

    /** The wallet of the signed-in 10001, from the pay server stand-in. */
    private static Activity wallet() throws Exception {
        ForumServer.start();
        signInAccount("10001");
        // setup() takes the entry activity through create, start and resume before next is applied
        // to it.
        return next(Robolectric.buildActivity(MiliCenterEntryActivity.class).setup().get());
    }

    /** The wallet's recharge dialog, its methods from the pay server; the first time, past the recharge notes' count-down. */
    private static Activity rechargeDialog(Activity center) throws Exception {
        waitFor(() -> center.findViewById(R.id.button_recharge).isShown());
        tap(center.findViewById(R.id.button_recharge));
        Activity prompt = next(center);
        // Six seconds of main-looper time let the notes prompt's count-down run out before its
        // button is tapped.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        tap(prompt.findViewById(R.id.button_count));
        // The prompt's result is handed to the wallet by hand; the dialog is only taken after
        // this.
        shadowOf(center).receiveResult(prompt.getIntent(), shadowOf(prompt).getResultCode(), shadowOf(prompt).getResultIntent());
        Activity dialog = next(center);
        // Both checks are needed: the grid must exist and its adapter must hold the server's
        // methods before a label can be looked up.
        waitFor(() -> dialog.findViewById(R.id.gridview) != null && ((GridView) dialog.findViewById(R.id.gridview)).getCount() > 0);
        return dialog;
    }

    /** The recharge dialog's method with this label opens; the favourite methods come first, all of them after "more". */
    private static Activity method(Activity dialog, String label) throws Exception {
        // When the label is not among the cells shown first, the last cell is tapped to show all
        // methods, and the grid is searched again.
        GridView grid = (GridView) dialog.findViewById(R.id.gridview);
        int at = position(grid, label);
        if (at < 0) {
            pick(grid, grid.getCount() - 1);
            at = position(grid, label);
        }
        pick(grid, at);
        return next(dialog);
    }

    private static void pick(GridView grid, int position) {
        // A fresh cell from the adapter is passed as the clicked view, with id 0, so the grid's
        // item-click listener runs without the grid being laid out.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
    }

    /**
     * A linear scan that builds each cell anew and returns the first exact label match, or -1 if
     * there is none.
     */
    private static int position(GridView grid, String label) {
        for (int i = 0; i < grid.getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            if (((TextView) cell.findViewById(R.id.label)).getText().toString().equals(label)) return i;
        }
        return -1;
    }

    /**
     * Returns the newest charge, the last entry of payment.charges; with no charges, get(-1)
     * throws.
     */
    private static JsonObject lastCharge() {
        JsonArray charges = ForumServer.start().data.getAsJsonObject("payment").getAsJsonArray("charges");
        return charges.get(charges.size() - 1).getAsJsonObject();
    }

    /**
     * A voucher code of the pay server's data recharges its value: the progress page shows it while
     * the recharge stays unpaid. An unknown code is refused with the server's answer.
     */
    @Test
    public void voucherRechargesItsValueAndAnUnknownCodeIsRefused() throws Exception {
        Activity voucherPage = method(rechargeDialog(wallet()), "Voucher");
        EditText code = voucherPage.findViewById(R.id.voucher_edit);
        // An unknown code comes first; the toast the test waits for joins the server's error code
        // and message.
        code.setText("FORUM2024NOSUCH");
        tap(voucherPage.findViewById(R.id.button_recharge));
        waitFor(() -> "1994 : no such voucher code".equals(ShadowToast.getTextOfLatestToast()));

        // The first voucher in the server data supplies both a valid code and the denomination
        // expected below.
        JsonObject voucher = ForumServer.start().data.getAsJsonObject("payment").getAsJsonArray("vouchers").get(0).getAsJsonObject();
        code.setText(voucher.get("code").getAsString());
        tap(voucherPage.findViewById(R.id.button_recharge));
        // A one-element array lets the polling lambda keep the intent it finds.
        Intent[] asked = new Intent[1];
        waitFor(() -> (asked[0] = shadowOf(voucherPage).getNextStartedActivity()) != null);
        // The started intent is launched here by hand as CommonActivity, because the activities in
        // these tests do not start each other.
        ActivityController<CommonActivity> progress = Robolectric.buildActivity(CommonActivity.class, asked[0]).setup();
        waitFor(() -> progress.get().findViewById(R.id.progress_summary) != null);
        long value = voucher.get("denomination").getAsLong();
        // The expected summary is formatted through getSimplePrice from the denomination, so the
        // check holds whatever the price format is.
        assertEquals(voucherPage.getString(R.string.mibi_progress_submit_recharge_summary, PaymentUtils.getSimplePrice(value)),
                ((TextView) progress.get().findViewById(R.id.progress_summary)).getText().toString());
        // The recorded fee equals the denomination, yet the charge stays WAIT_BUYER_PAY.
        assertEquals(value, lastCharge().get("fee").getAsLong());
        assertEquals("WAIT_BUYER_PAY", lastCharge().get("status").getAsString());
        // the page's count-downs to its next queries end with it
        progress.pause().stop().destroy();
    }

    /** SMS pay: the pay web's order of the recharge goes to the SMS pay client, which pays nothing. */
    @Test
    public void smsPayHandsThePayWebsOrderToTheSmsClientAndEndsUnpaid() throws Exception {
        Activity smsPage = method(rechargeDialog(wallet()), "SMS pay");
        tap(smsPage.findViewById(R.id.button_recharge));
        // SMS pay ends with the generic error toast, while a charge on the mobileMsg channel is
        // still recorded.
        waitFor(() -> smsPage.getString(R.string.mibi_msg_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("mobileMsg", lastCharge().get("channel").getAsString());
        assertEquals("WAIT_BUYER_PAY", lastCharge().get("status").getAsString());
    }

    /**
     * Takes the first method in the grid and taps recharge twice. The first tap gets an unpaid
     * answer and a recharge error. The second gets a paid answer, and its charge is set
     * TRADE_SUCCESS in the server data, after which the wallet's shown balance must change.
     */
    @Test
    public void methodChosenFromServersListEndsUnpaidUnlessSetPaid() throws Exception {
        Activity center = wallet();
        Activity dialog = rechargeDialog(center);
        GridView grid = (GridView) dialog.findViewById(R.id.gridview);
        View alipay = grid.getAdapter().getView(0, null, grid);
        assertEquals("Alipay", ((TextView) alipay.findViewById(R.id.label)).getText().toString());
        grid.performItemClick(alipay, 0, 0);

        Activity method = next(dialog);
        JsonArray charges = ForumServer.start().data.getAsJsonObject("payment").getAsJsonArray("charges");
        // The count before the taps locates each new charge: the first lands at index before, the
        // second at before + 1.
        int before = charges.size();
        tap(method.findViewById(R.id.button_recharge));

        // Alipay's stand-in pays nothing: the recharge ends with Alipay's error, the order unpaid
        Activity unpaid = next(method);
        waitFor(unpaid::isFinishing);
        // The failing screen finishes with RESULT_RECHARGE_ERROR.
        assertEquals(BaseRechargeFragment.RESULT_RECHARGE_ERROR, shadowOf(unpaid).getResultCode());
        assertEquals(method.getString(R.string.mibi_paytool_error_msp, method.getString(R.string.mibi_paytool_alipay)), ShadowToast.getTextOfLatestToast());
        JsonObject charge = charges.get(charges.size() - 1).getAsJsonObject();
        assertEquals(before + 1, charges.size());
        assertEquals("WAIT_BUYER_PAY", charge.get("status").getAsString());

        // with Alipay and the pay server set paid by this test, the success page shows
        PayTask.setAnswerPaid(true);
        // The finally block resets the static paid answer even when an assertion fails, so the
        // tests that follow see unpaid again.
        try {
            tap(method.findViewById(R.id.button_recharge));
            Activity paid = next(method);
            // The second charge is set paid only once it has been recorded; the result page is
            // taken from the paying screen after that.
            waitFor(() -> charges.size() == before + 2);
            charges.get(before + 1).getAsJsonObject().addProperty("status", "TRADE_SUCCESS");
            Activity result = next(paid);
            waitFor(() -> result.findViewById(R.id.button_continue) != null);
            // The fee is read back from the charge for the expected title and the balance
            // increase.
            long fee = charges.get(before + 1).getAsJsonObject().get("fee").getAsLong();
            assertEquals(result.getString(R.string.mibi_progress_success_recharge_title, PaymentUtils.getSimplePrice(fee)),
                    ((TextView) result.findViewById(R.id.title)).getText().toString());

            // leaving the success page closes the recharge screens; the wallet asks for its balance again
            String shown = balance(center);
            // Raising wallet 10001's balance by the fee makes the balance the wallet asks for
            // again differ from the one shown.
            JsonObject wallet = com.xiaomi.bbs.TestSupport.record(ForumServer.start().data.getAsJsonObject("payment")
                    .getAsJsonArray("wallets"), "uid", "10001");
            wallet.addProperty("balance", wallet.get("balance").getAsLong() + fee);
            result.onBackPressed();
            // Results go up by hand from the success page to the wallet; each screen must already
            // be finishing, which checks that back on the success page closed the whole chain.
            Activity[] chain = {result, paid, method, dialog, center};
            for (int i = 0; i + 1 < chain.length; i++) {
                assertTrue(chain[i].isFinishing());
                shadowOf(chain[i + 1]).receiveResult(chain[i].getIntent(), shadowOf(chain[i]).getResultCode(),
                        shadowOf(chain[i]).getResultIntent());
            }
            // A changed balance is the only sign that the wallet queried it again.
            waitFor(() -> !shown.equals(balance(center)));
        } finally {
            PayTask.setAnswerPaid(false);
        }
    }
}
