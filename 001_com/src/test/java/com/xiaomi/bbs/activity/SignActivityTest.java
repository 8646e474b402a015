/*
 * Three checks. The first signs 10001 in and opens the sign screen, which signs in for the day on
 * the server; the expected total comes from the server record beforehand, because the count rises
 * only once a day. The second only opens the sign screen at 140 dpi. The third launches
 * MainActivity with a view intent for a forum link, walks the started intents to the web screen,
 * checks that it loaded the link, and copies the link through the popup. It also shows that a web
 * screen with no link finishes at once.
 */
package com.xiaomi.bbs.activity;

import static com.xiaomi.bbs.TestSupport.serverUser;
import static com.xiaomi.bbs.TestSupport.signInOnOwnThread;
import static com.xiaomi.bbs.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.xiaomi.bbs.R;

import forumserver.ForumServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The old sign-in screen signs in on the server and shows the rank; the web screen loads its page and copies its link. */
@RunWith(RobolectricTestRunner.class)
public class SignActivityTest {

    @Test
    public void signScreenSignsInOnTheServerAndShowsTheRank() throws Exception {
        JsonObject me = serverUser("10001");
        // the day's one sign-in counts once: another test of this run may have signed this user in already
        boolean signedBefore = me.get("signed_on").getAsString().equals(java.time.LocalDate.now().toString());
        int total = me.get("sign_total").getAsInt() + (signedBefore ? 0 : 1);
        signInOnOwnThread("10001");

        SignActivity sign = Robolectric.buildActivity(SignActivity.class).setup().get();
        TextView rank = sign.findViewById(R.id.sign_info1);
        // The rank text stays empty until the server answers, so a non-empty text means the
        // sign-in call has returned.
        waitFor(() -> rank.getText().length() > 0);
        assertEquals(total, me.get("sign_total").getAsInt());
        assertEquals(java.time.LocalDate.now().toString(), me.get("signed_on").getAsString());
        // The fixed prefix must contain the expected total, and the full text is used as the
        // assertion message.
        assertTrue(rank.getText().toString(), rank.getText().toString().startsWith("已签" + total + "日，今日排名"));
        assertEquals("明日可获5经验\n5", ((TextView) sign.findViewById(R.id.sign_info)).getText().toString());
    }

    @Test
    @Config(qualifiers = "140dpi")
    public void signScreenOpensOnA140dpiScreen() {
        // the wave length, 120dp, is an odd 105 px here
        SignActivity sign = Robolectric.buildActivity(SignActivity.class).setup().get();
        // isShown needs the view and all its ancestors visible and attached.
        assertTrue(sign.findViewById(R.id.sign_view).isShown());
    }

    @Test
    public void webScreenLoadsItsPageAndCopiesTheLink() throws Exception {
        // The server is started before MainActivity is created, so it is ready before any request.
        ForumServer.start();
        // a link that the app is asked to view, naming no screen of its own, opens in the web screen
        String url = "http://forum.example/app/medal";
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url))).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(main).getNextStartedActivity();
        // Skips other started intents until the web screen's. If none is found, open becomes null
        // and the next assertion throws.
        while (open != null && !BbsWebActivity.class.getName().equals(open.getComponent().getClassName())) {
            open = shadowOf(main).getNextStartedActivity();
        }
        assertEquals(BbsWebActivity.class.getName(), open.getComponent().getClassName());
        BbsWebActivity web = Robolectric.buildActivity(BbsWebActivity.class, open).setup().get();
        WebView view = web.findViewById(R.id.browser);
        assertEquals(url, shadowOf(view).getLastLoadedUrl());

        // Clicks the popup's entry at position 1, and the clipboard must then hold the same link.
        web.getPopupListView().performItemClick(null, 1, 1);
        ClipboardManager clipboard = (ClipboardManager) web.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // An intent with no data, which the web screen answers by finishing.
        BbsWebActivity empty = Robolectric.buildActivity(BbsWebActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BbsWebActivity.class)).setup().get();
        assertTrue(empty.isFinishing());
    }
}
