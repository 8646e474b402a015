/*
 * Drives the goods detail screen as user 10001 against a ForumServer. openGoods builds the screen
 * for a goods id, and exchange makes the taps of one exchange and returns whichever dialog the
 * server's answer opens. The tests check that dialog, and the credits held in the server's own
 * JSON. The JsonObject read before the exchange is asserted on again after it, so the server
 * changes that object in place.
 */
package com.xiaomi.bbs.activity.product;

import static com.xiaomi.bbs.TestSupport.showFragment;
import static com.xiaomi.bbs.TestSupport.tap;
import static com.xiaomi.bbs.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.TestSupport;
import com.xiaomi.bbs.activity.BbsFragmentActivity;
import com.xiaomi.bbs.activity.member.MemberCenterFragmentTest;
import com.xiaomi.bbs.activity.product.widget.ProductExchangeDialog;
import com.xiaomi.bbs.activity.usercenter.ExpFragment;
import com.xiaomi.bbs.activity.usercenter.TaskFragment;

import forumserver.ForumServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * A goods' detail (opened as a member centre cell opens it) shows; exchanging it spends the
 * user's coins on the server; with too few coins the server's 10017 opens the earn-coins dialog,
 * whose button leads to the task page.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailFragmentTest {

    /**
     * Runs after each test so the next one starts signed out; both tests here sign in as 10001.
     */
    @After
    public void signOut() {
        TestSupport.signOut();
    }

    /**
     * Passes the id to ProductDetailFragment under GOODS_ID_KEY and shows it in a
     * BbsFragmentActivity. The detail loads afterwards, so callers wait for its text before
     * reading it.
     */
    static BbsFragmentActivity openGoods(int id) {
        Bundle extra = new Bundle();
        extra.putInt(ProductDetailFragment.GOODS_ID_KEY, id);
        return showFragment(ProductDetailFragment.class, extra);
    }

    /** Taps the confirm button, then the confirm dialog's button; returns the dialog that follows. */
    static Dialog exchange(BbsFragmentActivity page) throws Exception {
        TextView confirm = page.findViewById(R.id.confirmBtn);
        // The button shows this label only once the detail has loaded, so a tap before that would
        // not start an exchange.
        waitFor(() -> "立即兑换".contentEquals(confirm.getText()));
        assertEquals("立即兑换", confirm.getText().toString());
        tap(confirm);
        // The first tap only opens a confirm dialog. The exchange is sent from that dialog's own
        // confirm button.
        Dialog ask = ShadowDialog.getLatestDialog();
        tap(ask.findViewById(R.id.confirmBtn));
        // Waits until a newer dialog replaces the confirm dialog. Returning at once would hand
        // back the confirm dialog instead of the server's answer.
        waitFor(() -> ShadowDialog.getLatestDialog() != ask);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void exchangingSpendsCoinsAndTooFewCoinsOffersToEarnThem() throws Exception {
        ForumServer server = ForumServer.start();
        MemberCenterFragmentTest.signIn("10001");
        // Finds user 10001 in the server's users array and keeps the last match. Credits are read
        // before any exchange, so the later checks count from this value.
        JsonObject me = null;
        for (com.google.gson.JsonElement e : server.data.getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("uid").getAsString().equals("10001")) me = e.getAsJsonObject();
        }
        int credits = me.get("credits").getAsInt();

        // Goods 1 is the mug, which costs 50 coins: a user with 300 credits must hold 250 after
        // it.
        BbsFragmentActivity mug = openGoods(1);
        TextView name = mug.findViewById(R.id.productName);
        waitFor(() -> "Forum mug".contentEquals(name.getText()));
        assertEquals("Forum mug", name.getText().toString());
        Dialog done = exchange(mug);
        assertTrue(done instanceof ProductExchangeDialog);
        assertEquals("恭喜你获得Forum mug", ((TextView) done.findViewById(R.id.tips)).getText().toString());
        assertEquals(credits - 50, me.get("credits").getAsInt());

        // the game card costs 500 coins: the server refuses, and the dialog offers to earn coins
        BbsFragmentActivity card = openGoods(3);
        Dialog refused = exchange(card);
        assertEquals("您的金币不足！", ((TextView) refused.findViewById(R.id.dialog_title)).getText().toString());
        TextView earn = refused.findViewById(R.id.confirmBtn);
        assertEquals("赚金币", earn.getText().toString());
        // The refused exchange leaves the credits where the mug left them, for example still 250
        // from 300.
        assertEquals(credits - 50, me.get("credits").getAsInt());
        tap(earn);
        // The earn button starts another activity, and its fragment extra must name TaskFragment.
        Intent next = shadowOf(card).getNextStartedActivity();
        assertEquals(TaskFragment.class.getName(), next.getStringExtra("fragment"));
    }

    /**
     * The exchange's shortfall rule: each refusal the server gives opens its own dialog, whose
     * button leads to where the shortfall is made up: experience (10018) to the experience page,
     * level (10010, a draw joined without a confirm) to the task page.
     */
    @Test
    public void eachShortfallOffersItsOwnWayToMakeItUp() throws Exception {
        ForumServer.start();
        MemberCenterFragmentTest.signIn("10001");
        // Each row holds a goods id, a dialog title, a button label and the fragment that button
        // opens. Goods 4 and 5 send at once on tap, with no confirm dialog in between.
        String[][] cases = {{"4", "您的经验不足！", "赚经验", ExpFragment.class.getName()},
                {"5", "您的等级不足！", "去升级", TaskFragment.class.getName()}};
        for (String[] c : cases) {
            BbsFragmentActivity page = openGoods(Integer.parseInt(c[0]));
            TextView join = page.findViewById(R.id.confirmBtn);
            waitFor(() -> "立即参与".contentEquals(join.getText()));
            // The latest dialog is remembered before the tap, so the wait ends only when the
            // refusal is newer. Otherwise a dialog left from the previous row would pass the wait
            // at once.
            Dialog before = ShadowDialog.getLatestDialog();
            tap(join);
            waitFor(() -> ShadowDialog.getLatestDialog() != before);
            Dialog refused = ShadowDialog.getLatestDialog();
            assertEquals(c[1], ((TextView) refused.findViewById(R.id.dialog_title)).getText().toString());
            TextView button = refused.findViewById(R.id.confirmBtn);
            assertEquals(c[2], button.getText().toString());
            tap(button);
            assertEquals(c[3], shadowOf(page).getNextStartedActivity().getStringExtra("fragment"));
        }
    }
}
