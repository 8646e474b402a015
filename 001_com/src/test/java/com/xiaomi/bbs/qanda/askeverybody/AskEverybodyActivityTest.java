/*
 * Robolectric tests of the ask-everybody list, run against the in-process ForumServer, whose JSON
 * data they change before building the activity. Each test finds the fragment in the activity's
 * content pane and reads its private state by reflection. It then polls with waitFor, which idles
 * the main looper until a count matches or ten seconds pass. One test pads the server's questions
 * to at least twelve and then calls the list's foot callback. The other adds a question with an
 * empty rewardprice and removes it again in finally.
 */
package com.xiaomi.bbs.qanda.askeverybody;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.base.widget.OnScrollEdgeListener;
import com.xiaomi.bbs.base.widget.RefreshListView;

import forumserver.ForumServer;

import java.lang.reflect.Field;
import java.util.function.IntSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AskEverybodyActivityTest {

    /**
     * Looks the field up on type rather than on owner's runtime class, so a field declared by
     * AskEverybodyFragment or RefreshListView is found whatever subclass owner is;
     * getDeclaredField throws NoSuchFieldException for an unknown name.
     */
    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /**
     * Each round runs the main looper's queued tasks, where posted loading results land, and then
     * sleeps 20 ms. After 10 s the loop gives up and assertEquals fails with the last count, so a
     * timeout shows up as a mismatch rather than a hang.
     */
    private static void waitFor(IntSupplier count, int expected) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; count.getAsInt() != expected && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(expected, count.getAsInt());
    }

    /** The questions load ten a page, and scrolling to the foot brings the next page under them. */
    @Test
    public void listLoadsAndPages() throws Exception {
        JsonArray questions = ForumServer.start().data.getAsJsonObject("feedback").getAsJsonArray("questions");
        // The array is changed only under its own monitor, the same lock the other test takes to
        // add and remove its entry.
        synchronized (questions) {
            // Tops the list up to twelve by cloning the first question with fresh ids 7100+i. With
            // three questions already there, i runs from 3 to 11 and adds nine, so the list has
            // more than one page of ten.
            for (int i = questions.size(); i < 12; i++) {
                JsonObject older = questions.get(0).getAsJsonObject().deepCopy();
                older.addProperty("id", String.valueOf(7100 + i));
                older.addProperty("dateline", 1600000000 + i);
                questions.add(older);
            }
        }
        // total is read after padding. The expected count after paging is min(total, 20): 12
        // questions give 12, and 30 give 20.
        int total = questions.size();
        AskEverybodyActivity activity = Robolectric.buildActivity(AskEverybodyActivity.class).setup().get();
        Fragment fragment = activity.getFragmentManager().findFragmentById(R.id.content_pane);
        AskEverybodyListAdapter adapter = (AskEverybodyListAdapter) field(fragment, AskEverybodyFragment.class, "listAdapter");

        waitFor(adapter::getCount, 10);
        // The foot callback is reached through RefreshListView's private scrollEdgeListener field
        // and called directly, which asks for the next page without any scrolling.
        RefreshListView list = fragment.getView().findViewById(R.id.refreshListView);
        ((OnScrollEdgeListener) field(list, RefreshListView.class, "scrollEdgeListener")).onScrollFoot();
        waitFor(adapter::getCount, Math.min(total, 20));
    }

    /** A page that fails to parse (a price left empty) shows the error page instead of loading on. */
    @Test
    public void unreadablePageShowsTheErrorPage() throws Exception {
        JsonArray questions = ForumServer.start().data.getAsJsonObject("feedback").getAsJsonArray("questions");
        // The copy keeps the first question's other fields and only changes id, dateline and
        // rewardprice, so the empty price is the one thing that fails to parse.
        JsonObject unpriced = questions.get(0).getAsJsonObject().deepCopy();
        unpriced.addProperty("id", "7099");
        unpriced.addProperty("dateline", 1900000000);
        unpriced.addProperty("rewardprice", "");
        synchronized (questions) {
            questions.add(unpriced);
        }
        // The added question is removed in finally, whether or not the wait passes, so the
        // server's list goes back to how the test found it.
        try {
            AskEverybodyActivity activity = Robolectric.buildActivity(AskEverybodyActivity.class).setup().get();
            Fragment fragment = activity.getFragmentManager().findFragmentById(R.id.content_pane);
            TextView hint = fragment.getView().findViewById(R.id.empty_hint);
            // The lambda turns the condition "the hint shows the network-error text" into 1 or 0
            // so the int-based waitFor can poll it; contentEquals compares the string with the
            // CharSequence the TextView holds.
            waitFor(() -> activity.getString(R.string.net_work_error).contentEquals(hint.getText()) ? 1 : 0, 1);
        } finally {
            synchronized (questions) {
                questions.remove(unpriced);
            }
        }
    }
}
