/*
 * Robolectric tests that drive the rows and menus of ForumViewerActivity's thread screen and then
 * check both the screen and ForumServer's JSON data. Each test signs a user in through signIn,
 * opens a thread, finds a row by its adapter type through row(), taps or fills its views and uses
 * waitFor, because loading and sending finish later than the tap. The JsonObject and JsonArray
 * records the tests hold are the same objects the server changes when it handles a request, so a
 * size or value read after an action shows what the server stored. Tests that change the data put
 * the changed records back in finally blocks, so later tests find the data as it was.
 */
package com.xiaomi.bbs.activity;

import static com.xiaomi.bbs.TestSupport.serverRecord;
import static com.xiaomi.bbs.TestSupport.serverUser;
import static com.xiaomi.bbs.TestSupport.tap;
import static com.xiaomi.bbs.TestSupport.texts;
import static com.xiaomi.bbs.TestSupport.waitFor;
import static com.xiaomi.bbs.TestSupport.withText;
import static com.xiaomi.bbs.activity.ForumViewerActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.TestSupport;
import com.xiaomi.bbs.activity.forum.ForumReplyActivity;
import com.xiaomi.bbs.activity.forum.ForumReplyDetailActivity;
import com.xiaomi.bbs.activity.forum.ForumRowFactory;
import com.xiaomi.bbs.util.Utils;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import forumserver.ForumServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Jobs of a thread's rows, each from the thread screen as the lists open it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ForumThreadJobsTest {

    /**
     * Logs out any session first, so TestSupport.signIn always starts from a signed-out state;
     * every test calls this before opening a screen, since the screen reads the login when it
     * loads.
     */
    static void signIn(String uid) throws Exception {
        if (LoginManager.getInstance().hasLogin()) LoginManager.getInstance().logout();
        TestSupport.signIn(uid);
    }

    /**
     * Looks up the threads record with this tid through serverRecord; callers keep the returned
     * object and read it after an action to see what the server wrote into it.
     */
    static JsonObject thread(String tid) {
        return serverRecord("threads", "tid", tid);
    }

    /** The list's row of the adapter's first item of this kind, as the screen shows it once scrolled to. */
    static View row(ForumViewerActivity activity, String type) {
        // Walks the adapter rather than the list, because only the adapter's items carry a type;
        // the first item whose type matches wins, and null comes back when no item has that type.
        ListView list = activity.findViewById(R.id.list_view);
        for (int i = 0; i < activity.adapter.getCount(); i++) {
            if (type.equals(activity.adapter.getItem(i).type)) {
                // Adapter positions do not count the ListView's headers, so the header count is
                // added; with one header, adapter item 3 is list position 4.
                return TestSupport.shownRow(list, list.getHeaderViewsCount() + i);
            }
        }
        return null;
    }

    /**
     * A reply's "show all" opens its detail page with all its
     * replies; answering there puts the answer under that reply on the server, and the page shows it.
     */
    @Test
    public void replyDetailShowsAllRepliesAndTakesAnAnswer() throws Exception {
        signIn("10001");
        ForumViewerActivity viewer = open("101");
        // The first reply's replyList is read live, so its size before the answer is compared with
        // its size after the answer is sent.
        JsonArray subs = thread("101").getAsJsonArray("replies").get(0).getAsJsonObject().getAsJsonArray("replyList");
        int before = subs.size();
        View reply = row(viewer, ForumRowFactory.Type.REPLY);
        // The reply row's texts arrive only after the thread has loaded, so the test waits before
        // it looks for the button.
        waitFor(() -> texts(reply).contains("Thank you!"));
        assertTrue(texts(reply), texts(reply).contains("Thank you!"));
        // The "show all" label is formatted with the reply count, so a label built from the count
        // taken above only matches while the server and the screen agree.
        tap(withText(reply, viewer.getString(R.string.showAllReply, before)));

        // Robolectric records the started intent instead of launching it, so the test checks the
        // target class and then builds the detail activity itself from that intent.
        Intent intent = shadowOf(viewer).getNextStartedActivity();
        assertEquals(ForumReplyDetailActivity.class.getName(), intent.getComponent().getClassName());
        ForumReplyDetailActivity detail = Robolectric.buildActivity(ForumReplyDetailActivity.class, intent).setup().get();
        View replyRow = detail.findViewById(R.id.replyRow);
        waitFor(() -> texts(replyRow).contains("Ask if you need help."));

        // The edit button starts ForumReplyActivity, which is captured and built by hand in the
        // same way as the detail page.
        tap(detail.findViewById(R.id.edtButton));
        Intent toReply = shadowOf(detail).getNextStartedActivity();
        assertNotNull(toReply);
        ForumReplyActivity replying = Robolectric.buildActivity(ForumReplyActivity.class, toReply).setup().get();
        ((EditText) replying.findViewById(R.id.reply_content)).setText("Found it, thanks.");
        tap(replying.findViewById(R.id.reply_send));
        // The reply screen finishes only after its send has been handled, so waiting for
        // isFinishing orders the checks after the server call.
        waitFor(replying::isFinishing);
        // Robolectric does not pass results back on its own; receiveResult hands the reply
        // screen's result intent to the detail page, which must reload before the answer can show
        // in replyRow.
        shadowOf(detail).receiveResult(toReply, Activity.RESULT_OK, shadowOf(replying).getResultIntent());
        waitFor(() -> texts(replyRow).contains("Found it, thanks."));

        // The server appends the answer at the end, so with 2 earlier answers the new one sits at
        // index 2, which is before.
        assertEquals(before + 1, subs.size());
        JsonObject answer = subs.get(before).getAsJsonObject();
        assertEquals("Found it, thanks.", answer.get("message").getAsString());
        assertEquals(10001, answer.get("create_user_id").getAsLong());
        assertTrue(texts(replyRow), texts(replyRow).contains("Found it, thanks."));
    }

    /** Checking an option of the thread's vote and confirming sends it; the reloaded row shows the result. */
    @Test
    public void voteIsSentAndTheResultShows() throws Exception {
        signIn("10001");
        ForumViewerActivity viewer = open("101");
        JsonArray options = null;
        // The loop keeps overwriting options, so the last content item of type voting is the one
        // whose list is used.
        for (com.google.gson.JsonElement c : thread("101").getAsJsonArray("content")) {
            if (c.getAsJsonObject().get("type").getAsString().equals("voting")) {
                options = c.getAsJsonObject().getAsJsonObject("voteData").getAsJsonArray("list");
            }
        }
        JsonObject yes = options.get(0).getAsJsonObject();
        // The first option's count is taken before voting, so the server's new count and the shown
        // count can both be checked against before + 1.
        int before = yes.get("amount").getAsInt();
        View vote = row(viewer, ForumRowFactory.Type.VOTING);
        waitFor(() -> withText(vote, "Yes") != null);
        ((android.widget.CheckBox) withText(vote, "Yes")).setChecked(true);
        tap(vote.findViewById(R.id.bbs_newsreader_voting_topic_submit));
        // The latest toast is compared with a fixed text; String.valueOf turns a missing toast
        // into "null", so the wait simply continues until it appears.
        waitFor(() -> "\u6295\u7968\u6210\u529f!".equals(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));

        assertEquals(before + 1, yes.get("amount").getAsInt());
        // After the vote the screen reloads the thread; this wait holds until the adapter's voting
        // item carries a first-option count above the old one, so the row checks below see
        // reloaded data.
        waitFor(() -> {
            for (int i = 0; i < viewer.adapter.getCount(); i++) {
                ForumRowFactory.ForumRowWrap w = viewer.adapter.getItem(i);
                if (ForumRowFactory.Type.VOTING.equals(w.type)) return w.content.getVoteData().getList().get(0).getAmount() > before;
            }
            return false;
        });
        // The row is looked up again after the reload instead of reusing vote, since the list may
        // bind the voting item to a different view.
        View shown = row(viewer, ForumRowFactory.Type.VOTING);
        // The submit button's text switches to a fixed label once the thread shows as voted, and
        // the wait holds until the bound view has it.
        waitFor(() -> shown.findViewById(R.id.bbs_newsreader_voting_topic_submit) != null && "\u5df2\u6295\u7968".equals(
                ((TextView) shown.findViewById(R.id.bbs_newsreader_voting_topic_submit)).getText().toString()));
        // The count view is a sibling of the option's label, so it is found through the label's
        // parent.
        assertEquals(String.valueOf(before + 1), ((TextView) ((View) withText(shown, "Yes").getParent()).findViewById(R.id.voting_user_content)).getText().toString());
        // each option's share of the votes cast, as the server now holds it
        int votes = 0;
        // Adds the counts of all options as the server now holds them, to get the total number of
        // votes cast.
        for (JsonElement o : options) votes += o.getAsJsonObject().get("amount").getAsInt();
        // The share is rounded to two decimals: with 3 votes for the first option out of 4, 3 *
        // 10000.0 / 4 = 7500, rounded and divided by 100 gives 75.0.
        assertEquals(Math.round((before + 1) * 10000.0 / votes) / 100.0, yes.get("persent").getAsDouble(), 0.0001);
        // The progress text formats that share with two decimals and a percent sign, so 75.0 is
        // shown as "75.00%".
        assertEquals(String.format("%.2f%%", yes.get("persent").getAsDouble()),
                ((TextView) ((View) withText(shown, "Yes").getParent()).findViewById(R.id.voting_progress_text)).getText().toString());
    }

    /**
     * The like row likes the thread; the title bar's menu favours it and shares it (the
     * "more" entry hands the subject and the thread's link to the system's share chooser).
     */
    @Test
    public void likeFavourAndShareTheThread() throws Exception {
        signIn("10002");
        ForumViewerActivity viewer = open("101");
        JsonArray likes = thread("101").getAsJsonArray("likes");
        int before = likes.size();
        View like = row(viewer, ForumRowFactory.Type.LIKE_BUTTON);
        tap(like.findViewById(R.id.like_button));
        // The expected label is like_string formatted with the count after this user's like, for
        // example 4 when 3 users had liked the thread.
        String liked = viewer.getString(R.string.like_string, before + 1);
        // The wait needs both the server's likes array to grow and the row's label to change,
        // since each is updated at its own time.
        waitFor(() -> likes.size() > before && liked.equals(((TextView) like.findViewById(R.id.like_count)).getText().toString()));
        assertTrue(likes.contains(new com.google.gson.JsonPrimitive("10002")));
        assertEquals(liked, ((TextView) like.findViewById(R.id.like_count)).getText().toString());

        JsonArray favorites = serverUser("10002").getAsJsonArray("favorites");
        // The title bar button opens a menu dialog; ShadowDialog.getLatestDialog gives that
        // dialog, and its decor view is searched for the entry.
        tap(viewer.findViewById(R.id.title_bar_send_btn));
        View dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The entry's label is a child of the clickable item, so the tap goes to the label's
        // parent.
        tap((View) withText(dialog, "\u6536\u85cf").getParent());
        JsonArray favored = favorites;
        waitFor(() -> favored.contains(new com.google.gson.JsonPrimitive("101")));
        assertTrue(favorites.contains(new com.google.gson.JsonPrimitive("101")));

        tap(viewer.findViewById(R.id.title_bar_send_btn));
        dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The menu is opened again because picking an entry closes it; the share_more entry hands
        // the thread to the system chooser.
        tap((View) withText(dialog, viewer.getString(R.string.share_more)).getParent());
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent in EXTRA_INTENT, and that inner intent carries
        // the text.
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // the subject and the thread's own link
        assertEquals("Welcome to the forum http://bbs.forum.example/thread/index/tid/101", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Liking a reply from its row (ForumReplyRow.likePost): the row shows the reply's new count, and the server has the like. */
    @Test
    public void likeAReplyShowsItsNewCount() throws Exception {
        signIn("10002");
        ForumViewerActivity viewer = open("101");
        JsonObject reply = thread("101").getAsJsonArray("replies").get(0).getAsJsonObject();
        // Records whether the reply had a likes array, so the finally block can undo exactly what
        // the like added.
        boolean had = reply.has("likes");
        int before = had ? reply.getAsJsonArray("likes").size() : 0;
        View row = row(viewer, ForumRowFactory.Type.REPLY);
        // The like container exists only once the row has inflated its views, so the tap waits for
        // it.
        waitFor(() -> row.findViewById(R.id.rlLikeIconContainer) != null);
        TextView count = row.findViewById(R.id.forum_viewer_like_count);
        try {
            tap(row.findViewById(R.id.rlLikeIconContainer));
            waitFor(() -> String.valueOf(before + 1).equals(count.getText().toString()));
            assertEquals(String.valueOf(before + 1), count.getText().toString());
            assertTrue(reply.getAsJsonArray("likes").contains(new com.google.gson.JsonPrimitive("10002")));
            assertEquals(before + 1, reply.getAsJsonArray("likes").size());
        } finally {
            // Removes only this user's like from an existing array, or removes the whole array
            // when the server created it for this like.
            if (had) reply.getAsJsonArray("likes").remove(new com.google.gson.JsonPrimitive("10002"));
            else reply.remove("likes");
        }
    }

    /**
     * A moderator deletes their own thread from the title bar's menu (ForumViewerActivity.deleteThread):
     * the thread leaves the server's list and the page closes.
     */
    @Test
    public void moderatorDeletesTheirOwnThreadFromTheMenu() throws Exception {
        signIn("10002");
        ForumViewerActivity viewer = open("103");
        // Holds the server's threads array so that thread 103 can be put back at its old position
        // after the delete.
        JsonArray threads = ForumServer.start().data.getAsJsonArray("threads");
        JsonObject t = thread("103");
        int at = 0;
        while (threads.get(at) != t) at++;
        try {
            tap(viewer.findViewById(R.id.title_bar_send_btn));
            View dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
            tap((View) withText(dialog, "\u5220\u9664").getParent());
            // The page finishes once the delete has been handled, so the server's list is checked
            // only after that.
            waitFor(viewer::isFinishing);
            assertEquals(null, thread("103"));
        } finally {
            // Puts the record back at its old index: for [a, t, b] reduced to [a, b], add gives
            // [a, b, t], the loop copies b right to give [a, b, b], and set places t to give [a,
            // t, b].
            if (thread("103") == null) {
                threads.add(t);
                for (int i = threads.size() - 1; i > at; i--) threads.set(i, threads.get(i - 1));
                threads.set(at, t);
            }
            JsonObject data = ForumServer.start().data;
            // The server keeps deleted threads in deleted_threads; removing t there as well
            // returns the data to its state before the test.
            if (data.has("deleted_threads")) data.getAsJsonArray("deleted_threads").remove(t);
        }
    }

    /** Deleting one's own essay from its page's title bar menu (ForumViewerActivity.deleteEssay): it leaves the server's essays and the page closes. */
    @Test
    public void authorDeletesTheirOwnEssayFromTheMenu() throws Exception {
        signIn("10001");
        JsonArray essays = ForumServer.start().data.getAsJsonArray("essays");
        // The id is 9201 plus the current number of essays, so with 2 essays the new one gets id
        // 9203; the author is 10001, the signed-in user, so the menu offers the delete.
        JsonObject essay = new com.google.gson.JsonParser().parse("{\"id\":\"" + (9201 + essays.size())
                + "\",\"miid\":\"10001\",\"message\":\"Gone by noon\",\"images\":[],\"dateline\":1700000000}").getAsJsonObject();
        essays.add(essay);
        try {
            // as ForumViewerActivity.viewEssay opens it
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForumViewerActivity.class)
                    .putExtra("extra_tid", essay.get("id").getAsString()).putExtra("extra_content_type", 1);
            ForumViewerActivity viewer = Robolectric.buildActivity(ForumViewerActivity.class, intent).setup().get();
            // essayDetail is set once the essay has loaded, and the menu needs it before it can
            // offer the delete.
            waitFor(() -> viewer.essayDetail != null);
            tap(viewer.findViewById(R.id.title_bar_send_btn));
            View dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
            tap((View) withText(dialog, "\u5220\u9664").getParent());
            waitFor(viewer::isFinishing);
            // Besides leaving the essays array, the essay must now appear in deleted_essays.
            assertEquals(null, TestSupport.record(essays, "id", essay.get("id").getAsString()));
            assertNotNull(serverRecord("deleted_essays", "id", essay.get("id").getAsString()));
        } finally {
            // Removes the test's essay from both arrays even when an assertion failed, so the
            // essay count that later ids are built from is unchanged.
            essays.remove(essay);
            JsonObject data = ForumServer.start().data;
            if (data.has("deleted_essays")) data.getAsJsonArray("deleted_essays").remove(essay);
        }
    }

    /**
     * A thread with a rush counts down to the rush's end; applying for its activity opens
     * the apply form (ForumActivityApplyFragment), whose sent form puts the user on the server's list;
     * the thread opened again shows the user as applied.
     */
    @Test
    public void rushCountsDownAndApplyingForTheActivityIsSent() throws Exception {
        signIn("10001");
        ForumViewerActivity viewer = open("103");
        View rush = row(viewer, ForumRowFactory.Type.RUSH);
        // The rush row's text must start with a fixed prefix followed by a space, with the
        // countdown after it, and must name the rush's reward.
        assertTrue(texts(rush), texts(rush).startsWith("\u8ddd\u62a2\u697c\u7ed3\u675f\u8fd8\u6709 "));
        assertTrue(texts(rush), texts(rush).contains("A tripod for floor 10"));

        JsonObject activity = null;
        // As in the vote test, the last content item holding activityData is the one that is kept.
        for (com.google.gson.JsonElement c : thread("103").getAsJsonArray("content")) {
            if (c.getAsJsonObject().has("activityData")) activity = c.getAsJsonObject().getAsJsonObject("activityData");
        }
        View row = row(viewer, ForumRowFactory.Type.ACTIVITY);
        // The apply button is found by its fixed label, which names its cost, and only appears
        // once the activity row is bound.
        waitFor(() -> withText(row, "\u6211\u8981\u62a5\u540d(\u6d88\u8017\uff1a10\u7ecf\u9a8c)") != null);
        View submit = withText(row, "\u6211\u8981\u62a5\u540d(\u6d88\u8017\uff1a10\u7ecf\u9a8c)");
        tap(submit);
        // The button opens the form as a fragment tagged BbsActivitySubmitDialog, which is looked
        // up to reach its dialog's views.
        waitFor(() -> viewer.getSupportFragmentManager().findFragmentByTag("BbsActivitySubmitDialog") != null);
        com.xiaomi.bbs.activity.forum.ForumActivityApplyFragment form = (com.xiaomi.bbs.activity.forum.ForumActivityApplyFragment)
                viewer.getSupportFragmentManager().findFragmentByTag("BbsActivitySubmitDialog");
        View dialog = form.getDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.userName)).setText("Tess Tester");
        ((EditText) dialog.findViewById(R.id.phone)).setText("13800000000");
        tap(dialog.findViewById(R.id.submit));
        // The same button view changes its text to a fixed applied label once the server has taken
        // the form, so the wait checks the captured view.
        waitFor(() -> "\u5df2\u62a5\u540d".equals(((TextView) submit).getText().toString()));

        assertEquals("\u5df2\u62a5\u540d", ((TextView) submit).getText().toString());
        // The server adds the user's id to applicants and appends the sent form to forms, so the
        // last form holds the name just typed.
        assertTrue(Boolean.toString(true), activity.getAsJsonArray("applicants").contains(new com.google.gson.JsonPrimitive("10001")));
        JsonArray forms = activity.getAsJsonArray("forms");
        assertEquals("Tess Tester", forms.get(forms.size() - 1).getAsJsonObject().get("realname").getAsString());

        // A freshly opened screen reads the applied state from the server instead of keeping it
        // from the old screen.
        View again = row(open("103"), ForumRowFactory.Type.ACTIVITY);
        // This waitFor returns what its supplier gives once that is non-null, here the submit view
        // of the new row.
        TextView applied = waitFor(() -> again.findViewById(R.id.bbs_newsreader_activity_topic_submit));
        assertEquals("\u5df2\u62a5\u540d", applied.getText().toString());
    }

    /** Thread 104's screen with 10001 signed in and not yet on its activity's list, once its rows are loaded. */
    private static ActivityController<ForumViewerActivity> openActivityThread() throws Exception {
        signIn("10001");
        // Takes 10001 off the list first, so every call starts not applied, including the second
        // round of a looping test.
        activityOf("104").getAsJsonArray("applicants").remove(new com.google.gson.JsonPrimitive("10001"));
        // Starts the thread screen through UIHelper.viewThread, as the app does, and builds the
        // activity from the intent it started on the application.
        UIHelper.viewThread(RuntimeEnvironment.getApplication(), "104", "Phone news", "10002", 0);
        ActivityController<ForumViewerActivity> screen = Robolectric.buildActivity(ForumViewerActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        ForumViewerActivity viewer = screen.get();
        // Rows are loaded to the end once the last adapter item is NO_MORE or NO_REPLY, so callers
        // can find the activity row.
        waitFor(() -> viewer.adapter.getCount() > 0 && java.util.Arrays.asList(ForumRowFactory.Type.NO_MORE,
                ForumRowFactory.Type.NO_REPLY).contains(viewer.adapter.getItem(viewer.adapter.getCount() - 1).type));
        return screen;
    }

    /**
     * Unlike the loops in the tests above, this returns the first content item that holds
     * activityData, and null when the thread has none.
     */
    private static JsonObject activityOf(String tid) {
        for (JsonElement c : thread(tid).getAsJsonArray("content")) {
            if (c.getAsJsonObject().has("activityData")) return c.getAsJsonObject().getAsJsonObject("activityData");
        }
        return null;
    }

    /**
     * The join's answer that comes once the user has put the app in the background closes the apply form all the
     * same; one that comes after the screen turned (the activity re-created) still marks the row applied.
     */
    @Test
    public void applyingAnsweredInTheBackgroundOrAfterATurnIsTaken() throws Exception {
        // Runs once with the app sent to the background and once with the activity re-created,
        // each on a freshly opened screen.
        for (boolean turn : new boolean[] {false, true}) {
            ActivityController<ForumViewerActivity> screen = openActivityThread();
            ForumViewerActivity viewer = screen.get();
            View row = row(viewer, ForumRowFactory.Type.ACTIVITY);
            // Here waitFor also returns the found view, the apply button with its fixed label,
            // once the row has bound it.
            TextView submit = waitFor(() -> (TextView) withText(row, "\u6211\u8981\u62a5\u540d(\u6d88\u8017\uff1a10\u7ecf\u9a8c)"));
            tap(submit);
            android.support.v4.app.DialogFragment form = waitFor(() -> (android.support.v4.app.DialogFragment)
                    viewer.getSupportFragmentManager().findFragmentByTag("BbsActivitySubmitDialog"));
            View dialog = form.getDialog().getWindow().getDecorView();
            ((EditText) dialog.findViewById(R.id.userName)).setText("Tess Tester");
            ((EditText) dialog.findViewById(R.id.phone)).setText("13800000000");
            tap(dialog.findViewById(R.id.submit));
            if (turn) {
                // Re-creating the activity while the send is running means the answer arrives
                // after the screen turned; the button captured before the turn is what the wait
                // checks.
                screen.recreate();
                waitFor(() -> "\u5df2\u62a5\u540d".equals(submit.getText().toString()));
            } else {
                // Pausing and stopping before the answer arrives puts the screen in the background
                // while the answer is handled.
                screen.pause().stop();
                waitFor(() -> "\u5df2\u62a5\u540d".equals(submit.getText().toString()));
                screen.start().resume();
                // After coming back to the front, the form must already have been closed by the
                // answer that came in the background.
                assertEquals(null, viewer.getSupportFragmentManager().findFragmentByTag("BbsActivitySubmitDialog"));
            }
        }
    }

    /**
     * The other apply form (BbsActivityDialogFragment, with no listener, as the system re-creates it): its answer
     * coming in the background closes it, and one coming after a turn is dropped with the form that left.
     */
    @Test
    public void otherApplyFormAnsweredInTheBackgroundOrAfterATurnIsTaken() throws Exception {
        for (boolean turn : new boolean[] {false, true}) {
            ActivityController<ForumViewerActivity> screen = openActivityThread();
            // The fragment manager is taken from the first activity instance, so later lookups use
            // that instance's manager even after a turn.
            android.support.v4.app.FragmentManager fragments = screen.get().getSupportFragmentManager();
            // Builds the form directly for thread 104 and shows it under the tag "form", without
            // setting a listener on it.
            new com.xiaomi.bbs.ui.BbsActivityDialogFragment.BbsActivityDialogFragmentBuilder().setTid(104)
                    .setExtraInfo(new com.xiaomi.bbs.ui.BbsActivityDialogFragment.BbsActivityEntity(true, true, false, false, false, false, false, false, false))
                    .create().show(fragments, "form");
            android.support.v4.app.DialogFragment form = waitFor(() -> (android.support.v4.app.DialogFragment) fragments.findFragmentByTag("form"));
            View dialog = form.getDialog().getWindow().getDecorView();
            ((EditText) dialog.findViewById(R.id.bbs_activity_dialog_name)).setText("Tess Tester");
            ((EditText) dialog.findViewById(R.id.bbs_activity_dialog_phone)).setText("13800000000");
            // Sends the form; the steps below decide whether its answer arrives after a turn or in
            // the background.
            tap(dialog.findViewById(R.id.bbs_activity_dialog_confirm));
            if (turn) {
                // After the turn the server must still record the applicant, and keepIdling gives
                // the dropped answer's callback time to run before the round ends.
                screen.recreate();
                waitFor(() -> activityOf("104").getAsJsonArray("applicants").contains(new com.google.gson.JsonPrimitive("10001")));
                TestSupport.keepIdling(500);
            } else {
                screen.pause().stop();
                // In the background the answer must close the form, which then leaves the fragment
                // manager.
                waitFor(() -> fragments.findFragmentByTag("form") == null);
                screen.start().resume();
            }
            // Both rounds must end with 10001 on the activity's applicant list on the server.
            assertTrue(activityOf("104").getAsJsonArray("applicants").contains(new com.google.gson.JsonPrimitive("10001")));
        }
    }

    /**
     * Tapping an attachment row starts the download service, which asks the server for the
     * file's address, saves it under Downloads and tells the row its progress, up to complete.
     */
    @Test
    public void attachmentDownloadsWithProgress() throws Exception {
        // External storage must be mounted before the download can be saved.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // one storage root, as on a phone: Downloads lies under it
        java.nio.file.Path storage = java.nio.file.Files.createTempDirectory("storage");
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(storage);
        org.robolectric.shadows.ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        ForumViewerActivity viewer = open("103");
        JsonObject attachment = null;
        for (com.google.gson.JsonElement a : ForumServer.start().data.getAsJsonArray("attachments")) {
            // Picks attachment 202 from the server's attachments; its downloads count is checked
            // to grow by one.
            if (a.getAsJsonObject().get("aid").getAsString().equals("202")) attachment = a.getAsJsonObject();
        }
        int before = attachment.get("downloads").getAsInt();
        View row = row(viewer, ForumRowFactory.Type.ATTACHE);
        tap(row);
        // on mobile data the size is told first, and the download waits for the user's yes
        tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        // The confirm starts DownloadService through the application, and Robolectric records that
        // start instead of running the service.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(com.xiaomi.bbs.activity.forum.download.DownloadService.class.getName(), start.getComponent().getClassName());
        com.xiaomi.bbs.activity.forum.download.DownloadService service =
                Robolectric.buildService(com.xiaomi.bbs.activity.forum.download.DownloadService.class, start).create().startCommand(0, 1).get();
        // The intent's "file" extra holds the path the service saves to, checked once the download
        // has completed.
        java.io.File file = new java.io.File(start.getStringExtra("file"));
        android.app.NotificationManager notifications = (android.app.NotificationManager) viewer.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // The download counts as complete once any posted notification's text equals
        // download_complete.
        java.util.function.BooleanSupplier completed = () -> shadowOf(notifications).getAllNotifications().stream().anyMatch(
                n -> viewer.getString(R.string.download_complete).equals(String.valueOf(shadowOf(n).getContentText())));
        waitFor(completed::getAsBoolean);

        assertEquals("sunset-full.png", file.getName());
        // The saved file must be as long as ForumServer's placeholder image, the data the server
        // sends for this attachment.
        assertEquals(java.nio.file.Files.readAllBytes(new java.io.File(ForumServer.PLACEHOLDER_IMAGE).toPath()).length, file.length());
        assertEquals(before + 1, attachment.get("downloads").getAsInt());
        assertTrue(completed.getAsBoolean());
        // At the end the row's status icon shows an AttachmentDrawable.
        assertTrue(((android.widget.ImageView) row.findViewById(R.id.status)).getDrawable()
                instanceof com.xiaomi.bbs.activity.forum.widget.AttachmentDrawable);
    }

    /** The report types: MainActivity's start fetches the server's, and reporting a thread offers them. */
    @Test
    public void reportingOffersTheReasonsThatTheStartFetched() throws Exception {
        // The server is started before MainActivity, whose start asks it for the report types.
        ForumServer.start();
        Robolectric.buildActivity(MainActivity.class).setup();
        // the start fetches them three seconds on, on a mobile network
        waitFor(() -> Utils.Preference.getStringPref(RuntimeEnvironment.getApplication(), "pref_report_content", null),
                java.time.Duration.ofMillis(500));
        signIn("10002");
        ForumViewerActivity viewer = open("102");
        TestSupport.tap(viewer.findViewById(R.id.title_bar_send_btn));
        View report = null; // the menu's entry (the start's own dialogs show too)
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            // The loop keeps the last showing dialog that has the entry's fixed label, so other
            // open dialogs are passed over.
            if (d.isShowing() && withText(d.getWindow().getDecorView(), "\u4e3e\u62a5") != null) report = withText(d.getWindow().getDecorView(), "\u4e3e\u62a5");
        }
        TestSupport.tap((View) report.getParent());
        View reasons = waitFor(() -> (android.support.v4.app.DialogFragment) viewer.getSupportFragmentManager()
                .findFragmentByTag("ForumReportDialog")).getDialog().getWindow().getDecorView();
        // Every reason in the server's report_types must appear in the report dialog; waitFor
        // fails the test if one never shows.
        for (JsonElement type : ForumServer.start().data.getAsJsonArray("report_types")) {
            String reason = type.getAsJsonObject().get("reason").getAsString();
            waitFor(() -> withText(reasons, reason));
        }
    }

    /**
     * Reporting a reply from its menu (a long press, ForumReplyRow): the report is kept for that reply and
     * the user, and a second report of it answers that it was reported.
     */
    @Test
    public void reportingAReplyIsKeptAndASecondReportIsTold() throws Exception {
        signIn("10002");
        ForumViewerActivity viewer = open("101");
        JsonObject data = ForumServer.start().data;
        JsonObject reply = thread("101").getAsJsonArray("replies").get(0).getAsJsonObject();
        View row = row(viewer, ForumRowFactory.Type.REPLY);
        waitFor(row::isLongClickable); // the row takes long presses once it has inflated its views in the background
        try {
            // The first round's report must be answered with one fixed toast text and the second
            // round's report of the same reply with another.
            for (String told : new String[]{"\u4e3e\u62a5\u6210\u529f!", "\u60a8\u5df2\u7ecf\u4e3e\u62a5\u8fc7!"}) {
                row.performLongClick();
                View menu = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
                // The long press opens a menu dialog; the report entry's label sits inside a list
                // item, so its parent is the item.
                View item = (View) waitFor(() -> withText(menu, viewer.getString(R.string.report_post))).getParent();
                ListView items = (ListView) item.getParent();
                // The menu is a ListView, so the click goes through performItemClick, which calls
                // the list's item click listener as a tap on the row would.
                items.performItemClick(item, items.getPositionForView(item), 0);
                View reasons = waitFor(() -> (android.support.v4.app.DialogFragment) viewer.getSupportFragmentManager()
                        .findFragmentByTag("ForumReportDialog")).getDialog().getWindow().getDecorView();
                // The reason is chosen by its fixed label, and choosing it sends the report.
                tap(waitFor(() -> withText(reasons, "\u5e7f\u544a\u8bc8\u9a97")));
                waitFor(() -> told.equals(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
            }
            // The reads and the restore of reply happen while holding data's monitor, so they do
            // not run at the same time as code that locks the same object.
            synchronized (data) {
                // The value kept for user 10002 is "2" after two reports; the feedback test stores
                // the same "2" after one report with the same reason, so it follows the reason,
                // not the count.
                assertEquals("2", reply.getAsJsonObject("reports").get("10002").getAsString());
            }
        } finally {
            synchronized (data) {
                // Removes the whole reports map, so the reply has no reports, as before the test.
                reply.remove("reports");
            }
        }
    }

    /**
     * A feedback thread's bug row shows its fields by the names of the loaded feedback
     * options; reporting the thread from the title bar's menu sends the chosen reason.
     */
    @Test
    public void feedbackRowShowsTheOptionsAndTheReportIsSent() throws Exception {
        signIn("10002");
        ForumViewerActivity viewer = open("102");
        // The feedback options must be loaded first, because the bug row names its fields through
        // them.
        waitFor(() -> viewer.getFeedbackOpitions() != null);
        View bug = row(viewer, ForumRowFactory.Type.FEEDBACK);
        // The bug row shows the model, the probability and the description from the thread's
        // feedback data.
        assertEquals("Phone Two", ((TextView) bug.findViewById(R.id.phone_model)).getText().toString());
        assertEquals("Always", ((TextView) bug.findViewById(R.id.probability)).getText().toString());
        assertEquals("The wallpaper setting is missing.", ((TextView) bug.findViewById(R.id.description)).getText().toString());

        tap(viewer.findViewById(R.id.title_bar_send_btn));
        View menu = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        tap((View) withText(menu, "\u4e3e\u62a5").getParent());
        View reasons = waitFor(() -> (android.support.v4.app.DialogFragment) viewer.getSupportFragmentManager()
                .findFragmentByTag("ForumReportDialog")).getDialog().getWindow().getDecorView();
        waitFor(() -> withText(reasons, "\u5e7f\u544a\u8bc8\u9a97") != null);
        tap(withText(reasons, "\u5e7f\u544a\u8bc8\u9a97"));
        JsonObject thread = thread("102");
        // The thread record gets a reports object once the server has taken the report, so the
        // assertion below waits for it.
        waitFor(() -> thread.has("reports"));

        assertEquals("2", thread.getAsJsonObject("reports").get("10002").getAsString());
        // The success toast is checked after the server's record, since it appears once the answer
        // has been handled.
        waitFor(() -> "\u4e3e\u62a5\u6210\u529f!".equals(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        assertEquals("\u4e3e\u62a5\u6210\u529f!", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
