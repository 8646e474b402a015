package com.xiaomi.payment.ui;

import static com.xiaomi.bbs.TestSupport.signInAccount;
import static com.xiaomi.bbs.TestSupport.tap;
import static com.xiaomi.payment.MiliCenterEntryActivityTest.next;
import static com.xiaomi.payment.MiliCenterEntryActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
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
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 6: recharging from the wallet; the methods come from the pay server, one is chosen, and it
 * ends unpaid; set paid by the test, the success page shows, and back in the wallet the balance is
 * asked for again.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class RechargeDialogActivityTest {

    private static String balance(Activity center) {
        return ((TextView) center.findViewById(R.id.integer_part)).getText().toString()
                + ((TextView) center.findViewById(R.id.fractional_part)).getText();
    }

    @Test
    public void methodChosenFromServersListEndsUnpaidUnlessSetPaid() throws Exception {
        ForumServer.start();
        signInAccount("10001");
        Activity center = next(Robolectric.buildActivity(MiliCenterEntryActivity.class).setup().get());
        waitFor(() -> center.findViewById(R.id.button_recharge).isShown());
        tap(center.findViewById(R.id.button_recharge));

        // the first time, the recharge notes are shown until their count-down ends
        Activity prompt = next(center);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(6, java.util.concurrent.TimeUnit.SECONDS);
        tap(prompt.findViewById(R.id.button_count));
        shadowOf(center).receiveResult(prompt.getIntent(), shadowOf(prompt).getResultCode(), shadowOf(prompt).getResultIntent());
        Activity dialog = next(center);
        waitFor(() -> dialog.findViewById(R.id.gridview) != null && ((GridView) dialog.findViewById(R.id.gridview)).getCount() > 0);
        GridView grid = (GridView) dialog.findViewById(R.id.gridview);
        View alipay = grid.getAdapter().getView(0, null, grid);
        assertEquals("Alipay", ((TextView) alipay.findViewById(R.id.label)).getText().toString());
        grid.performItemClick(alipay, 0, 0);

        Activity method = next(dialog);
        JsonArray charges = ForumServer.start().data.getAsJsonObject("payment").getAsJsonArray("charges");
        int before = charges.size();
        tap(method.findViewById(R.id.button_recharge));

        // Alipay's stand-in pays nothing: the recharge ends with Alipay's error, the order unpaid
        Activity unpaid = next(method);
        waitFor(unpaid::isFinishing);
        assertEquals(BaseRechargeFragment.RESULT_RECHARGE_ERROR, shadowOf(unpaid).getResultCode());
        assertEquals(method.getString(R.string.mibi_paytool_error_msp, method.getString(R.string.mibi_paytool_alipay)), ShadowToast.getTextOfLatestToast());
        JsonObject charge = charges.get(charges.size() - 1).getAsJsonObject();
        assertEquals(before + 1, charges.size());
        assertEquals("WAIT_BUYER_PAY", charge.get("status").getAsString());

        // with Alipay and the pay server set paid by this test, the success page shows
        PayTask.setAnswerPaid(true);
        try {
            tap(method.findViewById(R.id.button_recharge));
            Activity paid = next(method);
            waitFor(() -> charges.size() == before + 2);
            charges.get(before + 1).getAsJsonObject().addProperty("status", "TRADE_SUCCESS");
            Activity result = next(paid);
            waitFor(() -> result.findViewById(R.id.button_continue) != null);
            long fee = charges.get(before + 1).getAsJsonObject().get("fee").getAsLong();
            assertEquals(result.getString(R.string.mibi_progress_success_recharge_title, PaymentUtils.getSimplePrice(fee)),
                    ((TextView) result.findViewById(R.id.title)).getText().toString());

            // leaving the success page closes the recharge screens; the wallet asks for its balance again
            String shown = balance(center);
            JsonObject wallet = com.xiaomi.bbs.TestSupport.record(ForumServer.start().data.getAsJsonObject("payment")
                    .getAsJsonArray("wallets"), "uid", "10001");
            wallet.addProperty("balance", wallet.get("balance").getAsLong() + fee);
            result.onBackPressed();
            Activity[] chain = {result, paid, method, dialog, center};
            for (int i = 0; i + 1 < chain.length; i++) {
                assertTrue(chain[i].isFinishing());
                shadowOf(chain[i + 1]).receiveResult(chain[i].getIntent(), shadowOf(chain[i]).getResultCode(),
                        shadowOf(chain[i]).getResultIntent());
            }
            waitFor(() -> !shown.equals(balance(center)));
        } finally {
            PayTask.setAnswerPaid(false);
        }
    }
}
