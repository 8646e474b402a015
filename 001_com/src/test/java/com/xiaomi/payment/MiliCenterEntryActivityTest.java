package com.xiaomi.payment;

import static com.xiaomi.bbs.TestSupport.signInAccount;
import static com.xiaomi.bbs.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.xiaomi.bbs.TestSupport;
import com.xiaomi.payment.data.PaymentUtils;

import forumserver.ForumServer;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

/** The wallet shows the pay server's balance, gift cards and discounts, its gift cards page and bill records; a frozen wallet's look. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MiliCenterEntryActivityTest {

    /** Waits for background work and lets the screens' own timers run (100 ms a round). */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        TestSupport.waitFor(done, Duration.ofMillis(100));
    }

    /** Starts the activity that the given one started, as Android would. */
    public static Activity next(Activity from) throws Exception {
        return started(from).get();
    }

    /** The same, as its controller. */
    static ActivityController<? extends Activity> started(Activity from) throws Exception {
        Intent[] intent = new Intent[1];
        waitFor(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        Class<? extends Activity> cls = Class.forName(intent[0].getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent[0]).setup();
    }

    static JsonObject wallet(String uid) {
        return TestSupport.record(ForumServer.start().data.getAsJsonObject("payment").getAsJsonArray("wallets"), "uid", uid);
    }

    @Test
    public void walletShowsBalanceGiftcardsDiscountsAndRecords() throws Exception {
        JsonObject wallet = wallet("10001");
        signInAccount("10001");

        Activity entry = Robolectric.buildActivity(MiliCenterEntryActivity.class).setup().get();
        Activity center = next(entry);
        waitFor(() -> center.findViewById(R.id.header).getVisibility() == View.VISIBLE
                && ((TextView) center.findViewById(R.id.integer_part)).length() > 0);
        // the server's balance counts the usable gift cards in; the page shows them apart
        long giftcards = 0;
        for (com.google.gson.JsonElement e : wallet.getAsJsonArray("giftcards")) {
            JsonObject card = e.getAsJsonObject();
            if (card.get("status").getAsString().equals("normal")) giftcards += card.get("giftcardAvailableBalance").getAsLong();
        }
        long balance = wallet.get("balance").getAsLong();
        TextView integer = (TextView) center.findViewById(R.id.integer_part);
        TextView fraction = (TextView) center.findViewById(R.id.fractional_part);
        assertEquals(PaymentUtils.getSimplePrice(balance - giftcards), integer.getText().toString() + fraction.getText().toString());
        assertEquals(center.getString(R.string.mibi_giftcard_value, PaymentUtils.getSimplePrice(giftcards)),
                ((TextView) center.findViewById(R.id.giftcard_value)).getText().toString());
        assertEquals(View.VISIBLE, center.findViewById(R.id.discounts).getVisibility());
        // laid out, the balance starts below the action bar, its fraction shown whole
        waitFor(() -> !center.getWindow().getDecorView().isLayoutRequested());
        View bar = (View) center.getActionBar().getCustomView().getParent();
        int[] barAt = new int[2], balanceAt = new int[2];
        bar.getLocationOnScreen(barAt);
        center.findViewById(R.id.balance_value).getLocationOnScreen(balanceAt);
        assertTrue(balanceAt[1] >= barAt[1] + bar.getHeight());
        android.graphics.Rect shown = new android.graphics.Rect();
        assertTrue(fraction.length() > 0 && fraction.getGlobalVisibleRect(shown) && shown.height() == fraction.getHeight());

        // the bar's button says what it opens; while a gift card is usable the menu marks its row; each row shows its whole title
        TextView more = (TextView) center.getActionBar().getCustomView().findViewById(R.id.extra);
        tap(more);
        assertEquals(center.getString(R.string.v6_more), more.getText().toString());
        assertTrue(more.getPaint().measureText(more.getText().toString()) <= more.getWidth());
        ListView tipped = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, tipped.getChildAt(1).findViewById(R.id.bubble_image).getVisibility());
        assertEquals(tipped.getAdapter().getCount(), tipped.getChildCount());
        for (int i = 0; i < tipped.getChildCount(); i++) {
            TextView title = (TextView) tipped.getChildAt(i).findViewById(R.id.title);
            assertTrue(title.getText() + " is cut", title.getLineCount() == 1
                    && title.getPaint().measureText(title.getText().toString()) <= title.getWidth());
        }
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();

        // the gift cards page lists the account's cards, the frozen one too
        tap(center.findViewById(R.id.giftcard_with_arrow));
        Activity cards = next(center);
        waitFor(() -> cards.findViewById(R.id.gift_grid) != null
                && ((android.widget.GridView) cards.findViewById(R.id.gift_grid)).getCount() == wallet.getAsJsonArray("giftcards").size());

        // the menu's bill records: newest first, a record's detail, deleting one on the server
        more = (TextView) center.getActionBar().getCustomView().findViewById(R.id.extra);
        tap(more);
        assertEquals(center.getString(R.string.v6_more), more.getText().toString());
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        Activity records = next(center);
        ListView list = (ListView) records.findViewById(android.R.id.list);
        int count = wallet.getAsJsonArray("records").size();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        JsonObject newest = wallet.getAsJsonArray("records").get(count - 1).getAsJsonObject();
        View first = list.getAdapter().getView(0, null, list);
        assertEquals(newest.get("desc").getAsString(), ((TextView) first.findViewById(R.id.title)).getText().toString());

        list.performItemClick(first, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(newest.get("id").getAsString(), ((TextView) records.findViewById(R.id.orderNo)).getText().toString().replace(" ", ""));
        records.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog contextMenu = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        contextMenu.getListView().performItemClick(contextMenu.getListView().getAdapter().getView(0, null, null), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        JsonObject other = wallet.getAsJsonArray("records").get(count - 2).getAsJsonObject();
        android.app.AlertDialog confirm = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        tap(confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        // the delete starts (the dialog's click, then its dismissal); a long press on the other row
        // before the answer comes: the deleted row goes, that one stays
        while (confirm.isShowing()) shadowOf(Looper.getMainLooper()).runOneTask();
        list.getChildAt(1).performLongClick();
        waitFor(() -> list.getAdapter().getCount() == count - 1);
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(other.get("desc").getAsString(),
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.title)).getText().toString());
        assertEquals(count - 1, wallet.getAsJsonArray("records").size());
        for (com.google.gson.JsonElement e : wallet.getAsJsonArray("records")) {
            assertTrue(!e.getAsJsonObject().get("id").getAsString().equals(newest.get("id").getAsString()));
        }

        // a frozen wallet keeps its balance, on the grey, and says it is frozen: no recharge, a call to the service
        wallet.addProperty("frozen", true);
        try {
            Activity frozen = next(Robolectric.buildActivity(MiliCenterEntryActivity.class).setup().get());
            TextView label = (TextView) frozen.findViewById(R.id.frozon);
            waitFor(() -> label.getVisibility() == View.VISIBLE && frozen.findViewById(R.id.header).getVisibility() == View.VISIBLE);
            assertEquals(integer.getText().toString() + fraction.getText(), ((TextView) frozen.findViewById(R.id.integer_part)).getText().toString()
                    + ((TextView) frozen.findViewById(R.id.fractional_part)).getText());
            assertEquals(frozen.getString(R.string.mibi_error_frozen_summary), label.getText().toString());
            assertEquals(frozen.getColor(R.color.mibi_milicenter_header_frozen_background_color),
                    ((android.graphics.drawable.ColorDrawable) frozen.findViewById(R.id.header).getBackground()).getColor());
            assertEquals(View.GONE, frozen.findViewById(R.id.button_recharge).getVisibility());
            tap(frozen.findViewById(R.id.button_call));
            assertEquals(Intent.ACTION_CALL, shadowOf(frozen).getNextStartedActivity().getAction());
        } finally {
            wallet.remove("frozen");
        }
        // the list's next-page request, sent when it was laid out, answers within this test, not the next one's
        TestSupport.keepIdling(1500);
    }

    /** Left and opened again, the wallet reloads its front page and shows each discount once. */
    @Test
    public void reopenedWalletShowsEachDiscountOnce() throws Exception {
        JsonObject discount = wallet("10001").getAsJsonArray("discounts").get(0).getAsJsonObject();
        String title = discount.get("title").getAsString();
        signInAccount("10001");
        ActivityController<? extends Activity> wallet = started(Robolectric.buildActivity(MiliCenterEntryActivity.class).setup().get());
        android.widget.ViewFlipper flipper = (android.widget.ViewFlipper) wallet.get().findViewById(R.id.discounts_flipper);
        waitFor(() -> flipper.getChildCount() > 0);
        discount.addProperty("title", title + ", now");
        try {
            wallet.pause().stop().restart().resume();
            waitFor(() -> ((TextView) flipper.getChildAt(0)).getText().toString().equals(title + ", now"));
            assertEquals(wallet("10001").getAsJsonArray("discounts").size(), flipper.getChildCount());
        } finally {
            discount.addProperty("title", title);
        }
    }

    /** Recreated by the platform (its theme, font size or language changed while open), the wallet opens again with its balance. */
    @Test
    public void recreatedWalletShowsItsBalanceAgain() throws Exception {
        ForumServer.start();
        signInAccount("10001");
        ActivityController<? extends Activity> wallet = started(Robolectric.buildActivity(MiliCenterEntryActivity.class).setup().get());
        Activity center = wallet.get();
        waitFor(() -> ((TextView) center.findViewById(R.id.integer_part)).length() > 0);
        String balance = ((TextView) center.findViewById(R.id.integer_part)).getText() + "" + ((TextView) center.findViewById(R.id.fractional_part)).getText();

        Activity recreated = wallet.recreate().get();
        assertTrue(recreated != center);
        waitFor(() -> recreated.findViewById(R.id.header).getVisibility() == View.VISIBLE
                && ((TextView) recreated.findViewById(R.id.integer_part)).length() > 0);
        assertEquals(balance, ((TextView) recreated.findViewById(R.id.integer_part)).getText() + ""
                + ((TextView) recreated.findViewById(R.id.fractional_part)).getText());
    }

    /** Recreated while its sign-in screen was open, the entry signs the account in afresh and opens the wallet. */
    @Test
    public void entryRecreatedDuringSignInOpensTheWallet() throws Exception {
        ForumServer.start();
        TestSupport.signOut();
        ActivityController<MiliCenterEntryActivity> entry = Robolectric.buildActivity(MiliCenterEntryActivity.class).setup();
        assertEquals("com.xiaomi.account.action.XIAOMI_ACCOUNT_LOGIN", shadowOf(entry.get()).getNextStartedActivity().getAction());
        signInAccount("10001");
        Activity center = next(entry.recreate().get());
        waitFor(() -> ((TextView) center.findViewById(R.id.integer_part)).length() > 0);
    }
}
