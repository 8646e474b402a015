/*
 * Opens the admin user plug-in with a target author id and drives its rights pages against the
 * ForumServer, using TestSupport's sign-in, tap, wait and server-lookup helpers. open builds the
 * intent by hand and waits for ListRightsFragment in the root container. goTo taps a row of that
 * list by its title and waits for the chosen page. The server's data is shared with other tests,
 * so tests add their own threads with new ids and count the author's threads instead of assuming a
 * fixed total.
 */
package com.xiaomi.bbs.plugin.admin.user.ui;

import static com.xiaomi.bbs.TestSupport.keepIdling;
import static com.xiaomi.bbs.TestSupport.serverUser;
import static com.xiaomi.bbs.TestSupport.shownRow;
import static com.xiaomi.bbs.TestSupport.signIn;
import static com.xiaomi.bbs.TestSupport.tap;
import static com.xiaomi.bbs.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.xiaomi.bbs.plugin.PluginActivityRoot;
import com.xiaomi.bbs.plugin.admin.user.R;

import forumserver.ForumServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

/** The admin user plug-in, opened as the user plug-in's admin entry opens it ("400001" with the author's id). */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AdminUserJobsTest {

    /**
     * AuthorId goes inside a nested bundle under extra_string_array. The first test reads it back
     * from there in ThreadRightsFragment's arguments.
     */
    private static PluginActivityRoot open(String authorId) throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("extra_plugin_id", "400001");
        bundle.putString("extra_plugin_uri", "http://api.forum.example/bbsapp/forum/submodule/v/4/plugin/4");
        Bundle pluginBundle = new Bundle();
        pluginBundle.putString("AuthorId", authorId);
        bundle.putBundle("extra_string_array", pluginBundle);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PluginActivityRoot.class).putExtras(bundle);
        PluginActivityRoot activity = Robolectric.buildActivity(PluginActivityRoot.class, intent).setup().get();
        // Returns only once the rights list is in the container, so goTo can read its rows.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_root_content) instanceof ListRightsFragment);
        return activity;
    }

    /** Taps the row of the rights list that has this title and waits for the page it opens. */
    private static <F extends Fragment> F goTo(PluginActivityRoot activity, int title, Class<F> page) throws Exception {
        Fragment list = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_root_content);
        ListView rows = (ListView) list.getView().findViewById(R.id.list_list);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Every row whose item title matches is clicked, not only the first. The row view
            // passed to performItemClick is built fresh from the adapter, so the list need not be
            // laid out.
            if (activity.getString(title).equals(((com.xiaomi.bbs.plugin.admin.user.model.UserCentralData) rows.getAdapter().getItem(i)).mTitle)) {
                rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
            }
        }
        // The wait needs both the requested type and a created view; page.cast then turns
        // waitFor's Fragment into that type for the caller.
        return page.cast(waitFor(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_root_content);
            return page.isInstance(f) && f.getView() != null ? f : null;
        }));
    }

    private static boolean threadOnServer(String tid) {
        // Scans the server's thread array in order and answers true at the first matching tid,
        // false if none matches.
        for (JsonElement e : ForumServer.start().data.getAsJsonArray("threads")) {
            if (e.getAsJsonObject().get("tid").getAsString().equals(tid)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void rootListsTheRightsPagesAndOpensEachForTheUser() throws Exception {
        ForumServer.start();
        PluginActivityRoot activity = open("10001");

        ListView rows = (ListView) activity.findViewById(R.id.list_list);
        View first = rows.getAdapter().getView(0, null, rows);
        // The rights list holds exactly two rows, and the user-group page comes first.
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals(activity.getString(R.string.rights_user_group), ((TextView) first.findViewById(R.id.list_list_item_text)).getText().toString());

        GroupRightsFragment group = goTo(activity, R.string.rights_user_group, GroupRightsFragment.class);
        assertTrue(((android.widget.RadioButton) group.getView().findViewById(R.id.group_normal)).isChecked());
        // Popping the back stack returns to the rights list, so goTo can find it again.
        activity.getSupportFragmentManager().popBackStackImmediate();
        ThreadRightsFragment threads = goTo(activity, R.string.rights_user_thread, ThreadRightsFragment.class);
        // The thread page receives the same nested bundle, so the author id from the intent
        // reaches it unchanged.
        assertEquals("10001", threads.getArguments().getBundle("extra_string_array").getString("AuthorId"));
    }

    @Test
    public void moderatorLocksTheUsersThreadsAndPosts() throws Exception {
        ForumServer.start();
        signIn("10002");
        PluginActivityRoot activity = open("10001");
        View page = goTo(activity, R.string.rights_user_group, GroupRightsFragment.class).getView();

        tap(page.findViewById(R.id.group_lock));
        tap(page.findViewById(R.id.group_thread));
        tap(page.findViewById(R.id.group_post));
        tap(page.findViewById(R.id.group_submit));

        // The activity finishing is the sign that the change was accepted and answered.
        waitFor(activity::isFinishing);
        assertEquals("更改成功!", ShadowToast.getTextOfLatestToast());
        assertEquals("2", serverUser("10001").get("status").getAsString());
        assertEquals("1,2", serverUser("10001").get("status_sub").getAsString());
    }

    @Test
    public void moderatorDeletesAChosenThreadEvenWithAnEmptyReason() throws Exception {
        // A deep copy of an existing thread, given a new tid and subject, adds a thread to the
        // same author that only this test deletes; the server's own entry is left as it was.
        JsonObject old = ForumServer.start().data.getAsJsonArray("threads").get(1).getAsJsonObject().deepCopy();
        old.addProperty("tid", "901");
        old.addProperty("subject", "Old news");
        ForumServer.start().data.getAsJsonArray("threads").add(old);
        signIn("10002");
        PluginActivityRoot activity = open(old.get("authorid").getAsString());
        View page = goTo(activity, R.string.rights_user_thread, ThreadRightsFragment.class).getView();
        ListView list = (ListView) page.findViewById(R.id.thread_list);
        // Counted from the server after the copy was added, so the copy is included.
        int authors = 0; // the author's threads on the server (other tests in the run may post more)
        for (JsonElement e : ForumServer.start().data.getAsJsonArray("threads")) {
            if (e.getAsJsonObject().get("authorid").equals(old.get("authorid"))) authors++;
        }
        // Copied to a second local because authors changes in the loop and so cannot be used
        // inside the lambda.
        int listed = authors;
        waitFor(() -> list.getAdapter().getCount() == listed);

        View row = shownRow(list, 0);
        // The added thread must be the first row shown.
        assertEquals("Old news", ((TextView) row.findViewById(R.id.thread_list_item_text)).getText().toString());
        tap(row.findViewById(R.id.thread_list_item_check));
        tap(page.findViewById(R.id.batch_delete_thread));
        DelConfirmDialogFragment dialog = waitFor(() -> (DelConfirmDialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("DelConfirmDialogFragment"));
        // The reason field starts empty and is left that way, so the delete must go through with
        // no reason.
        assertEquals("", ((EditText) dialog.getView().findViewById(R.id.del_confirm_dialog_reason)).getText().toString());
        tap(dialog.getView().findViewById(R.id.del_confirm_dialog_confirm));

        // The list reloads after the delete and holds one row fewer than the author's count.
        waitFor(() -> list.getAdapter().getCount() == listed - 1);
        assertFalse(threadOnServer("901"));
        assertEquals("删除成功!", ShadowToast.getTextOfLatestToast());
        assertFalse("Old news".equals(((com.xiaomi.bbs.model.MyThreadInfo) list.getAdapter().getItem(0)).getSubject()));
    }

    /** Deleting every thread the user has leaves the list empty (the reload finds none). */
    @Test
    public void deletingTheUsersLastThreadEmptiesTheList() throws Exception {
        JsonObject only = ForumServer.start().data.getAsJsonArray("threads").get(1).getAsJsonObject().deepCopy();
        only.addProperty("tid", "902");
        only.addProperty("authorid", "10902"); // a user with this one thread
        ForumServer.start().data.getAsJsonArray("threads").add(only);
        signIn("10002");
        PluginActivityRoot activity = open("10902");
        View page = goTo(activity, R.string.rights_user_thread, ThreadRightsFragment.class).getView();
        ListView list = (ListView) page.findViewById(R.id.thread_list);
        // getChildCount counts the rows laid out on screen, so this waits until the single row is
        // actually shown, unlike the adapter counts used above.
        waitFor(() -> list.getChildCount() == 1);

        tap(list.getChildAt(0).findViewById(R.id.thread_list_item_check));
        tap(page.findViewById(R.id.batch_delete_thread));
        DelConfirmDialogFragment dialog = waitFor(() -> (DelConfirmDialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("DelConfirmDialogFragment"));
        tap(dialog.getView().findViewById(R.id.del_confirm_dialog_confirm));

        waitFor(() -> "删除成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(threadOnServer("902"));
        keepIdling(500); // the reload of page 1, which finds no thread
        // Checked on the shown children, so the deleted row must be gone from the screen and not
        // only from the adapter.
        assertEquals("rows shown", 0, list.getChildCount());
    }

    @Test
    public void aUserWhoIsNotAModeratorIsRefused() throws Exception {
        ForumServer.start();
        signIn("10001");
        PluginActivityRoot activity = open("10002");
        // 10002 may have no status on the server; it is then recorded as null, so before and after
        // compare the same way in both cases.
        String before = serverUser("10002").has("status") ? serverUser("10002").get("status").getAsString() : null;
        View page = goTo(activity, R.string.rights_user_group, GroupRightsFragment.class).getView();

        tap(page.findViewById(R.id.group_fvisit));
        tap(page.findViewById(R.id.group_submit));

        // The refusal arrives as a toast, and the page stays open, unlike the successful change
        // above.
        waitFor(() -> "not a moderator".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertEquals(before, serverUser("10002").has("status") ? serverUser("10002").get("status").getAsString() : null);
    }

    @Test
    public void anEmptyUserIdIsRefusedBeforeAnyRequest() throws Exception {
        ForumServer server = ForumServer.start();
        keepIdling(500); // what an earlier test of the run left going (a list's refresh) reaches the server first
        // Requests logged up to this index belong to earlier work; only the ones after it are
        // checked.
        int requests = server.log.size();
        PluginActivityRoot activity = open("");

        View page = goTo(activity, R.string.rights_user_thread, ThreadRightsFragment.class).getView();

        // The toast is read without waiting, because the refusal is shown as the page opens,
        // before any request.
        assertEquals("非法的用户ID!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, page.findViewById(R.id.batch_delete_thread).getVisibility());
        // Holds the log's lock while its subList is iterated, so that entries added from the
        // server side cannot break the loop.
        synchronized (server.log) {
            for (String request : server.log.subList(requests, server.log.size())) {
                // No request after opening may ask for the user's thread list; the request itself
                // is the failure message.
                assertFalse(request, request.contains("userthreadlist"));
            }
        }
    }
}
