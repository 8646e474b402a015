/*
 * Exercises the rules beneath the user-centre screens, mostly without going through the UI. It
 * calls FollowerFragment.LoadTask.onDataLoaded directly to check paging, and builds
 * MyStuffListAdapter rows while a user is signed in. It types each case into the nickname and
 * email screens and reads the resulting dialog or toast. It also makes the favourites list fail
 * and then retry. The tests that sign in sign out in a finally block, so a failed assertion does
 * not leave the account signed in for later tests.
 */
package com.xiaomi.bbs.activity.usercenter;

import static com.xiaomi.bbs.TestSupport.showFragment;
import static com.xiaomi.bbs.TestSupport.signInOnOwnThread;
import static com.xiaomi.bbs.TestSupport.tap;
import static com.xiaomi.bbs.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.TestSupport;
import com.xiaomi.bbs.activity.BbsFragmentActivity;
import com.xiaomi.bbs.activity.forum.widget.FollowBtn;
import com.xiaomi.bbs.activity.usercenter.adapter.MyStuffListAdapter;
import com.xiaomi.bbs.mine.EmailFragment;
import com.xiaomi.bbs.mine.NickNameFragment;
import com.xiaomi.bbs.mine.dialog.NicknameConfirmDialogFragment;
import com.xiaomi.bbs.model.MyStuffListInfo;
import com.xiaomi.bbs.model.api.UserApi;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import forumserver.ForumServer;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The rules under the user centre's jobs: list paging, the follow state of a user row, the profile screens' checks. */
@RunWith(RobolectricTestRunner.class)
public class UserRulesTest {

    /**
     * Builds count rows with consecutive miids starting at from. For example, users(3, 10000)
     * gives miids 10000, 10001 and 10002, named user10000 and so on. Each row is parsed by Gson
     * from JSON, so every other field keeps its default.
     */
    static ArrayList<MyStuffListInfo> users(int count, int from) {
        ArrayList<MyStuffListInfo> rows = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            rows.add(new Gson().fromJson("{\"miid\":\"" + (from + i) + "\",\"userName\":\"user" + (from + i) + "\"}",
                    MyStuffListInfo.class));
        }
        return rows;
    }

    /** A full page of followers (10) asks for the next page; a shorter one is appended and ends the paging. */
    @Test
    public void followerPagesAdvanceOnlyAfterAFullPage() {
        // The page counter is set by hand so that each step starts from a known page.
        FollowerFragment.LoadTask pages = new FollowerFragment.LoadTask(new FollowerFragment(), RuntimeEnvironment.getApplication());
        pages.page = 1;
        // Ten rows make a full page, so the page advances from 1 to 2.
        pages.onDataLoaded(users(10, 1));
        assertEquals(2, pages.page);
        assertEquals(10, pages.getAdapter().getCount());
        // Three rows are fewer than ten: they are appended (10 + 3 = 13) and the page stays at 2.
        // Item 12, the thirteenth row, has miid 11 + 2 = 13.
        pages.onDataLoaded(users(3, 11));
        assertEquals(2, pages.page);
        assertEquals(13, pages.getAdapter().getCount());
        assertEquals("13", ((MyStuffListInfo) pages.getAdapter().getItem(12)).getMiid());
        // With the page reset to 1, a four-row answer replaces the list rather than adding to it:
        // the count is 4, not 17, and the page stays at 1.
        pages.page = 1;
        pages.onDataLoaded(users(4, 1));
        assertEquals(1, pages.page);
        assertEquals(4, pages.getAdapter().getCount());
    }

    /** A followed row offers a private message; an unfollowed one "关注"; the signed-in user's own row no button. */
    @Test
    public void userRowButtonFollowsTheFollowState() throws Exception {
        // Signing in as 10001 makes the middle row, miid 10001, the user's own row.
        signInOnOwnThread("10001");
        try {
            ArrayList<MyStuffListInfo> rows = users(3, 10000);  // 10000, 10001 (me), 10002
            // Only the first row is marked followed; the other two keep the default follow state.
            rows.get(0).setIsFollow(1);
            MyStuffListAdapter adapter = new MyStuffListAdapter(RuntimeEnvironment.getApplication());
            adapter.updateData(rows);
            FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
            // Each getView call gets a null convertView, so every row is a freshly built view.
            FollowBtn followed = adapter.getView(0, null, parent).findViewById(R.id.followBtn);
            FollowBtn me = adapter.getView(1, null, parent).findViewById(R.id.followBtn);
            FollowBtn other = adapter.getView(2, null, parent).findViewById(R.id.followBtn);
            assertEquals("私信", followed.getTitleView().getText().toString());
            assertTrue(followed.isSelected());
            assertEquals(View.GONE, me.getVisibility());
            assertEquals("关注", other.getTitleView().getText().toString());
            assertEquals(View.VISIBLE, other.getVisibility());
        } finally {
            TestSupport.signOut();
        }
    }

    /**
     * The nickname check's answers: empty, outside 3 to 15 bytes and special characters are refused
     * with their message and no confirm button; a valid one asks for confirmation.
     */
    @Test
    public void nicknameCheckAnswers() {
        BbsFragmentActivity screen = showFragment(NickNameFragment.class, null);
        Fragment page = screen.getSupportFragmentManager().getFragments().get(0);
        // Each case holds the input, the expected dialog text and whether the buttons show ("y" or
        // "n"). "ab" is 2 bytes and "abcdefghijklmnop" is 16, both outside the range; "ab#cd"
        // contains a special character.
        String[][] cases = {{"", "昵称不能为空", "n"}, {"ab", "昵称须为3-12个字符", "n"},
                {"abcdefghijklmnop", "昵称须为3-12个字符", "n"}, {"ab#cd", "不能使用特殊字符", "n"}, {"New_name", "确定修改昵称？", "y"}};
        for (String[] c : cases) {
            ((EditText) page.getView().findViewById(R.id.edit_nickname)).setText(c[0]);
            // The send action is found by its tag on the title bar.
            tap(screen.getTitleBar().findViewWithTag("title_bar_menu_send"));
            // Idling the main looper lets the dialog fragment's transaction commit, so the
            // "dialog" tag lookup finds it.
            shadowOf(Looper.getMainLooper()).idle();
            NicknameConfirmDialogFragment dialog = (NicknameConfirmDialogFragment) page.getFragmentManager().findFragmentByTag("dialog");
            // The input serves as the assertion message, so a failure names the case that broke.
            assertEquals(c[0], c[1], ((TextView) dialog.getView().findViewById(R.id.dialog_content)).getText().toString());
            assertEquals(c[0], c[2].equals("y") ? View.VISIBLE : View.INVISIBLE,
                    dialog.getView().findViewById(R.id.dialog_buttons).getVisibility());
            // The dialog is dismissed and the looper idled, so the next case's lookup by tag finds
            // the new dialog, not this one.
            dialog.dismiss();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The email screen refuses an empty or malformed address with its own message; a valid one is on the server. */
    @Test
    public void emailIsCheckedThenChangedOnTheServer() throws Exception {
        ForumServer.start();
        signInOnOwnThread("10001");
        try {
            // toBlocking().first() waits for the profile detail. It is loaded into LoginManager
            // before the screen opens.
            LoginManager.getInstance().updateBbsUserInfoDetail(UserApi.getUserInfoDetail().toBlocking().first());
            BbsFragmentActivity screen = showFragment(EmailFragment.class, null);
            EditText email = screen.findViewById(R.id.edit_email);
            View send = screen.getTitleBar().findViewWithTag("title_bar_menu_send");
            // The cases run in order (empty, malformed, valid), and each waits until the latest
            // toast shows the expected message.
            String[][] cases = {{"", "邮箱不能为空"}, {"tester@", "邮箱格式有误"}, {"tester@forum.example", "修改成功"}};
            for (String[] c : cases) {
                email.setText(c[0]);
                tap(send);
                assertTrue(c[0], waitFor(() -> c[1].equals(ShadowToast.getTextOfLatestToast())));
            }
            // The valid address must be in the server's user record after the change.
            assertEquals("tester@forum.example",
                    NewUserCenterFragmentTest.forumUser(ForumServer.start(), "10001").get("email").getAsString());
        } finally {
            TestSupport.signOut();
        }
    }

    /**
     * A favourites answer that fails (a user the server doesn't know) shows the error state; a tap
     * on it asks again, and once the server knows the user their favourites show.
     */
    @Test
    public void favouritesErrorStateAsksAgainOnTap() throws Exception {
        ForumServer.start();
        // User 10009 has no record on the server yet, so the favourites request fails.
        TestSupport.signInAccount("10009"); // the forum logs in with no forum user to load
        // loginLocal runs on its own thread, and join makes sure it has finished before the screen
        // opens.
        Thread login = new Thread(() -> LoginManager.getInstance().loginLocal());
        login.start();
        login.join();
        try {
            BbsFragmentActivity screen = showFragment(FavoriteListFragment.class, null);
            FavoriteListFragment list = (FavoriteListFragment) screen.getSupportFragmentManager().getFragments().get(0);
            String error = list.getString(R.string.access_favorite_list_error);
            // This waits for the error state: the empty view showing the favourites error string.
            assertTrue(waitFor(() -> error.equals(list.getEmptyView().getText().toString())));

            // Adds user 10009 to the server with one favourite, "101", so the retry can succeed.
            JsonObject user = new Gson().fromJson("{\"uid\":\"10009\",\"name\":\"Newcomer\",\"follows\":[],\"fans\":[],\"favorites\":[\"101\"]}", JsonObject.class);
            ForumServer.start().data.getAsJsonArray("users").add(user);
            // Tapping the empty view in its error state asks the server again.
            tap(list.getEmptyView());
            assertTrue(waitFor(() -> UserListsTest.shows(list.getListView(), "Welcome to the forum")));
        } finally {
            TestSupport.signOut();
        }
    }
}
