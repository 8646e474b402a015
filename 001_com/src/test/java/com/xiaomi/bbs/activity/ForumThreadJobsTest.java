package com.xiaomi.bbs.activity;

import static com.xiaomi.bbs.activity.ForumViewerActivityTest.open;
import static com.xiaomi.bbs.activity.ForumViewerActivityTest.texts;
import static com.xiaomi.bbs.activity.ForumViewerActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.forum.ForumReplyActivity;
import com.xiaomi.bbs.activity.forum.ForumReplyDetailActivity;
import com.xiaomi.bbs.activity.forum.ForumRowFactory;
import com.xiaomi.bbs.xmsf.account.LoginManager;
import com.xiaomi.passport.accountmanager.MiAccountManager;

import forumserver.ForumServer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs of a thread's rows, each from the thread screen as the lists open it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ForumThreadJobsTest {

    static void signIn(String uid) throws Exception {
        MiAccountManager.get(RuntimeEnvironment.getApplication()).addTestAccount(uid, "secret");
        MiAccountManager.get(RuntimeEnvironment.getApplication()).signIn(uid, "secret");
        LoginManager.getInstance().loginLocal();
    }

    static JsonObject thread(String tid) {
        for (com.google.gson.JsonElement t : ForumServer.start().data.getAsJsonArray("threads")) {
            if (t.getAsJsonObject().get("tid").getAsString().equals(tid)) return t.getAsJsonObject();
        }
        return null;
    }

    /** The view of the adapter's first row of this kind, bound. */
    static View row(ForumViewerActivity activity, String type) {
        for (int i = 0; i < activity.adapter.getCount(); i++) {
            if (type.equals(activity.adapter.getItem(i).type)) {
                View v = activity.adapter.getView(i, null, (ViewGroup) activity.findViewById(R.id.list_view));
                shadowOf(Looper.getMainLooper()).idle();
                return v;
            }
        }
        return null;
    }

    static View withText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A tap that needs the forum profile: the first one loads it (AccountActivity.checkLogin), the next one acts. */
    static void tapSignedIn(View view) throws InterruptedException {
        view.performClick();
        waitFor(() -> LoginManager.getInstance().mBbsUserInfo != null);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Job 3 (and job 2's reply to a reply): a reply's "show all" opens its detail page with all its
     * replies; answering there puts the answer under that reply on the server, and the page shows it.
     */
    @Test
    public void replyDetailShowsAllRepliesAndTakesAnAnswer() throws Exception {
        signIn("10001");
        ForumViewerActivity viewer = open("101");
        JsonArray subs = thread("101").getAsJsonArray("replies").get(0).getAsJsonObject().getAsJsonArray("replyList");
        int before = subs.size();
        View reply = row(viewer, ForumRowFactory.Type.REPLY);
        waitFor(() -> texts(reply).contains("Thank you!"));
        assertTrue(texts(reply), texts(reply).contains("Thank you!"));
        tapSignedIn(withText(reply, viewer.getString(R.string.showAllReply, before)));

        Intent intent = shadowOf(viewer).getNextStartedActivity();
        assertEquals(ForumReplyDetailActivity.class.getName(), intent.getComponent().getClassName());
        ForumReplyDetailActivity detail = Robolectric.buildActivity(ForumReplyDetailActivity.class, intent).setup().get();
        View replyRow = detail.findViewById(R.id.replyRow);
        waitFor(() -> texts(replyRow).contains("Ask if you need help."));

        detail.findViewById(R.id.edtButton).performClick();
        Intent toReply = shadowOf(detail).getNextStartedActivity();
        assertNotNull(toReply);
        ForumReplyActivity replying = Robolectric.buildActivity(ForumReplyActivity.class, toReply).setup().get();
        ((EditText) replying.findViewById(R.id.reply_content)).setText("Found it, thanks.");
        replying.findViewById(R.id.reply_send).performClick();
        waitFor(replying::isFinishing);
        shadowOf(detail).receiveResult(toReply, Activity.RESULT_OK, shadowOf(replying).getResultIntent());
        waitFor(() -> texts(replyRow).contains("Found it, thanks."));

        assertEquals(before + 1, subs.size());
        JsonObject answer = subs.get(before).getAsJsonObject();
        assertEquals("Found it, thanks.", answer.get("message").getAsString());
        assertEquals(10001, answer.get("create_user_id").getAsLong());
        assertTrue(texts(replyRow), texts(replyRow).contains("Found it, thanks."));
    }
}
