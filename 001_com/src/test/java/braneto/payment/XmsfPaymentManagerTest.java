/*
 * Drives XmsfPaymentManager end to end under Robolectric against a local ForumServer whose data
 * JSON holds the wallets and the payment processes. orderScreen signs in, calls payForOrder and
 * follows three launched activities (entry, payment, order), while an anonymous listener records
 * the outcome in answer. leave backs out of the order screen, passes its result to the payment
 * activity with receiveResult, and waits for the listener. balance does the same for
 * getMiliBalance with its own result array. Each test starts the server first and edits its data
 * in place; the balance test undoes its edit in a finally block.
 */
package braneto.payment;

import static com.xiaomi.bbs.TestSupport.signInAccount;
import static com.xiaomi.bbs.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.xiaomi.payment.MiliCenterEntryActivityTest.next;
import static com.xiaomi.payment.MiliCenterEntryActivityTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.xiaomi.bbs.TestSupport;
import com.xiaomi.payment.R;

import forumserver.ForumServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/**
 * An order paid through XmsfPaymentManager opens the payment screens; the order
 * shows, the password and SMS checks run, and the payment comes back unpaid.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class XmsfPaymentManagerTest {

    private static TextView text(View step, int id) {
        return (TextView) step.findViewById(id);
    }

    /** The page of the step that holds the view with this id (steps stack in one activity). */
    private static View step(Activity a, int id) {
        // Walks up from the found view until its parent is the window's content frame, so the
        // result is the step page's root under android.R.id.content, or null when the id is
        // absent; a button inside a form inside a step page gives that step page.
        View v = a.findViewById(id);
        while (v != null && !(v.getParent() instanceof View && ((View) v.getParent()).getId() == android.R.id.content)) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        return v;
    }

    /**
     * Index 0 holds "paid" or "failed", 1 the error code and 2 the message; only a failure fills 1
     * and 2.
     */
    private final Object[] answer = new Object[3];
    /**
     * Kept by orderScreen so leave can hand the order's result back to it.
     */
    private Activity payment;

    /** Pays an order through XmsfPaymentManager up to the order's screen, as the signed-in 10001. */
    private Activity orderScreen() throws Exception {
        // 10001 is the uid whose wallet record the balance test reads.
        signInAccount("10001");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The listener only writes into answer; nothing is asserted until leave has waited for it.
        XmsfPaymentManager.get(caller).payForOrder(caller, "merchant-1",
                "{\"title\":\"Forum VIP, one month\",\"price\":600}", null, new IXmsfPaymentListener() {
                    @Override
                    public void onSuccess(String paymentId, Bundle resultBundle) {
                        answer[0] = "paid";
                    }

                    @Override
                    public void onFailed(String paymentId, int errorCode, String errorMsg, Bundle resultBundle) {
                        answer[0] = "failed";
                        answer[1] = errorCode;
                        answer[2] = errorMsg;
                    }
                });
        // the entry signs in and opens the payment, which checks the order on the pay server
        Activity entry = next(caller);
        payment = next(entry);
        // The third activity is the order screen; the steps stack inside it.
        return next(payment);
    }

    /** The order's screen closes; the payment hears its result. */
    private void leave(Activity order) throws Exception {
        // Back finishes the order screen; the result code and intent it set are then delivered to
        // the payment activity, which reports to the listener.
        order.onBackPressed();
        assertTrue(order.isFinishing());
        shadowOf(payment).receiveResult(order.getIntent(), shadowOf(order).getResultCode(), shadowOf(order).getResultIntent());
        waitFor(() -> answer[0] != null);
    }

    /** Asks XmsfPaymentManager for the balance: {balance} on success, {null, code, message} on failure. */
    private static Object[] balance() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // A local array rather than the field, so calls do not share results; the lambda may
        // capture it because it is effectively final.
        Object[] heard = new Object[3];
        XmsfPaymentManager.get(caller).getMiliBalance(caller, "merchant-1", null, null, new IXmsfPaymentListener() {
            @Override
            public void onSuccess(String paymentId, Bundle resultBundle) {
                // Stored boxed as a Long, so assertEquals(Object, Object) compares it with the
                // boxed expected value.
                heard[0] = resultBundle.getLong("payment_balance");
            }

            @Override
            public void onFailed(String paymentId, int errorCode, String errorMsg, Bundle resultBundle) {
                heard[1] = errorCode;
                heard[2] = errorMsg;
            }
        });
        waitFor(() -> heard[0] != null || heard[1] != null);
        return heard;
    }

    /**
     * The balance request answers the balance that the wallet shows (its usable gift
     * cards apart), a frozen account's too: the wallet's balance task reads it with the frozen status.
     */
    @Test
    public void balanceIsTheWalletsFrozenOrNot() throws Exception {
        // The wallet record is the server's live data, so edits below change what the server
        // answers.
        JsonObject wallet = TestSupport.record(ForumServer.start().data.getAsJsonObject("payment").getAsJsonArray("wallets"), "uid", "10001");
        signInAccount("10001");
        long shown = wallet.get("balance").getAsLong();
        for (JsonElement e : wallet.getAsJsonArray("giftcards")) {
            // Only gift cards with status normal are subtracted; for example, balance 1000 with
            // normal cards of 200 and 100 and a card of 50 in another status gives 700.
            if (e.getAsJsonObject().get("status").getAsString().equals("normal")) {
                shown -= e.getAsJsonObject().get("giftcardAvailableBalance").getAsLong();
            }
        }
        assertEquals(shown, balance()[0]);

        wallet.addProperty("frozen", true);
        try {
            assertEquals(shown, balance()[0]);
        } finally {
            // The frozen flag is removed in finally, so later tests see the wallet unchanged even
            // when the assertion fails.
            wallet.remove("frozen");
        }
    }

    @Test
    public void leavingTheOrderCancelsIt() throws Exception {
        // The server must run before orderScreen starts the flow.
        ForumServer.start();
        leave(orderScreen());
        assertEquals("failed", answer[0]);
        assertEquals(XmsfPaymentManager.ERROR_CODE_CANCELED, answer[1]);
    }

    @Test
    public void orderIsShownCheckedAndLeftUnpaid() throws Exception {
        JsonObject data = ForumServer.start().data;
        Activity order = orderScreen();
        // Name and price are read from the step page that holds the order name.
        View info = step(order, R.id.text_order_name);
        assertEquals("Forum VIP, one month", text(info, R.id.text_order_name).getText().toString());
        // The order's price of 600 is shown as "6".
        assertEquals("6", text(info, R.id.text_order_price_value).getText().toString());

        // paying asks for the account's password (a wrong one is refused), then for the code sent by SMS
        tap(info.findViewById(R.id.button_pay));
        waitFor(() -> order.findViewById(R.id.password_edit) != null);
        View password = step(order, R.id.password_edit);
        ((EditText) password.findViewById(R.id.password_edit)).setText("wrong");
        tap(password.findViewById(R.id.button_pay));
        // The forget-password link becoming visible marks that the refusal has been shown.
        waitFor(() -> password.findViewById(R.id.password_forget).getVisibility() == View.VISIBLE);
        assertEquals(order.getString(R.string.mibi_password_error), text(password, R.id.error_info).getText().toString());
        ((EditText) password.findViewById(R.id.password_edit)).setText("secret");
        tap(password.findViewById(R.id.button_pay));
        waitFor(() -> order.findViewById(R.id.edit_sms_code) != null);
        View sms = step(order, R.id.edit_sms_code);
        JsonObject process = null;
        // The last entry of processes is kept, and its smsCode is typed into the code field.
        for (JsonElement e : data.getAsJsonObject("payment").getAsJsonArray("processes")) process = e.getAsJsonObject();
        ((EditText) sms.findViewById(R.id.edit_sms_code)).setText(process.get("smsCode").getAsString());
        tap(sms.findViewById(R.id.button_confirm));

        // the pay server pays nothing: the order screen says so, and leaving it tells the caller
        waitFor(() -> info.isShown() && text(info, R.id.error_info).getVisibility() == View.VISIBLE);
        // The text joins a code and a message with " : ".
        assertEquals("2020 : the order is not paid", text(info, R.id.error_info).getText().toString());
        leave(order);
        assertEquals("failed", answer[0]);
        // contains is used, so the listener's message may carry more than the screen's message
        // text.
        assertTrue(String.valueOf(answer[2]).contains("the order is not paid"));
    }
}
