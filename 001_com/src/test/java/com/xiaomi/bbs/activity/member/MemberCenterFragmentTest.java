/*
 * Signs in 10001 with profile detail and opens MemberCenterFragment through
 * TestSupport.showFragment. It waits until the coin text and the goods list match ForumServer's
 * data. It then taps the title bar menu, builds the welfare page from the intent that tap started,
 * and reads every award row. A card's code is copied to the clipboard, and a prize's address link
 * opens DeliveryAddressFragment with the award id. The @After hook signs out, so signed-in state
 * does not reach later tests.
 */
package com.xiaomi.bbs.activity.member;

import static com.xiaomi.bbs.TestSupport.showFragment;
import static com.xiaomi.bbs.TestSupport.shownRow;
import static com.xiaomi.bbs.TestSupport.tap;
import static com.xiaomi.bbs.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.TestSupport;
import com.xiaomi.bbs.activity.BbsFragmentActivity;
import com.xiaomi.bbs.activity.sign.DeliveryAddressFragment;
import com.xiaomi.bbs.activity.usercenter.widget.GoodsCellView;
import com.xiaomi.bbs.model.api.UserApi;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import forumserver.ForumServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The member centre (opened as the my tab opens it, a BbsFragmentActivity naming the
 * fragment) shows the user's coins and the server's goods; my welfare lists the user's awards
 * from the server, a card's code is copied and a prize's address opens its address page.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberCenterFragmentTest {

    /** Signs uid in through the sign-in stand-in, as the my tab does, with its profile detail loaded too. */
    public static void signIn(String uid) throws Exception {
        // Sign-in runs on its own thread. The profile detail is then fetched blocking and stored
        // in LoginManager, so the centre finds it already loaded.
        TestSupport.signInOnOwnThread(uid);
        LoginManager.getInstance().updateBbsUserInfoDetail(UserApi.getUserInfoDetail().toBlocking().first());
    }

    /**
     * Returns the first top-level fragment of the type, or null; child fragments are not searched.
     */
    public static <T extends Fragment> T fragment(BbsFragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    @After
    public void signOut() {
        TestSupport.signOut();
    }

    @Test
    public void memberCentreShowsCoinsAndGoodsAndWelfareActsOnItsItems() throws Exception {
        ForumServer server = ForumServer.start();
        signIn("10001");
        int credits = 0;
        // Credits are read from the server's stored record for 10001.
        for (com.google.gson.JsonElement e : server.data.getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("uid").getAsString().equals("10001")) credits = e.getAsJsonObject().get("credits").getAsInt();
        }
        BbsFragmentActivity centre = showFragment(MemberCenterFragment.class, null);
        MemberCenterFragment member = fragment(centre, MemberCenterFragment.class);
        RecyclerView goods = member.getView().findViewById(R.id.mRecycleView);
        TextView coins = member.getView().findViewById(R.id.coinsView);
        // Coins are expected in double form, so 120 credits would show as "120.0".
        String shownCoins = String.valueOf((double) credits);
        // At least three goods cells are laid out, enough for the cells read below.
        waitFor(() -> goods.getChildCount() >= 3 && coins.getText().toString().equals(shownCoins));
        assertEquals(shownCoins, coins.getText().toString());
        // The adapter count covers all goods, not only the cells on screen.
        assertEquals(server.data.getAsJsonArray("goods").size(), goods.getAdapter().getItemCount());
        assertEquals("Forum mug", ((GoodsCellView) goods.getChildAt(0)).productNameView.getText().toString());
        assertEquals("50金币", ((GoodsCellView) goods.getChildAt(0)).priceView.getText().toString());
        assertEquals("幸运抽奖", ((GoodsCellView) goods.getChildAt(1)).productTagView.getText().toString());

        // "my welfare" in the title bar opens the user's awards
        tap(centre.findViewById(R.id.title_bar_menu_tv));
        Intent next = shadowOf(centre).getNextStartedActivity();
        assertEquals(MemberWelfareCenter.class.getName(), next.getStringExtra("fragment"));
        // The recorded intent is replayed in a new activity, because under Robolectric
        // startActivity only records the intent.
        BbsFragmentActivity welfarePage = Robolectric.buildActivity(BbsFragmentActivity.class, next).setup().get();
        ListView list = fragment(welfarePage, MemberWelfareCenter.class).getListView();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
        java.util.List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built with no convertView, so every award is named even if it is not on
            // screen, and list index equals adapter position.
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.productName)).getText().toString());
        }
        assertTrue(names.toString(), names.contains("Game card"));
        // indexOf gives -1 if the card is absent; the containment check above reports that first
        // with the names.
        TextView copy = shownRow(list, names.indexOf("Game card")).findViewById(R.id.detail);
        assertEquals("复制卡密", copy.getText().toString());
        tap(copy);
        ClipboardManager clipboard = (ClipboardManager) welfarePage.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("CARD-0001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        TextView address = shownRow(list, names.indexOf("Sign-in gift box")).findViewById(R.id.detail);
        assertEquals("完善地址", address.getText().toString());
        tap(address);
        Intent edit = shadowOf(welfarePage).getNextStartedActivity();
        assertEquals(DeliveryAddressFragment.class.getName(), edit.getStringExtra("fragment"));
        // The award id goes in the bundle under the "extra" key, keyed by
        // DeliveryAddressFragment.ID_KEY.
        assertEquals("901", edit.getBundleExtra("extra").getString(DeliveryAddressFragment.ID_KEY));
    }
}
