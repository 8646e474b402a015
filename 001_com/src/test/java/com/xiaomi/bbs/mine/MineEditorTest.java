/*
 * Runs the profile editor, EditMineRootFragment hosted in BbsFragmentActivity, with user 10001
 * signed in. It checks both the editor's dialogs and the user's record on the server, read through
 * forumUser. Signing out after each test lets later tests start signed out.
 */
package com.xiaomi.bbs.mine;

import static com.xiaomi.bbs.TestSupport.signInOnOwnThread;
import static com.xiaomi.bbs.TestSupport.tap;
import static com.xiaomi.bbs.TestSupport.waitFor;
import static com.xiaomi.bbs.activity.usercenter.NewUserCenterFragmentTest.forumUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.TestSupport;
import com.xiaomi.bbs.activity.BbsFragmentActivity;
import com.xiaomi.bbs.model.api.UserApi;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import forumserver.ForumServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The profile editor, signed in as 10001. */
@RunWith(RobolectricTestRunner.class)
public class MineEditorTest {

    @After
    public void signOut() {
        TestSupport.signOut();
    }

    /** An empty nickname is refused by the editor's own check; a gender change reaches the server. */
    @Test
    public void emptyNicknameRefusedAndGenderChangeSaved() throws Exception {
        ForumServer server = ForumServer.start();
        signInOnOwnThread("10001");
        // Fetches the user's detail blocking and stores it in LoginManager, so the editor opens on
        // the current profile.
        LoginManager.getInstance().updateBbsUserInfoDetail(UserApi.getUserInfoDetail().toBlocking().first());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BbsFragmentActivity.class)
                .putExtra("fragment", EditMineRootFragment.class.getName());
        BbsFragmentActivity editor = Robolectric.buildActivity(BbsFragmentActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        String nicknameBefore = forumUser(server, "10001").get("name").getAsString();
        // Opening the nickname page and sending with no name typed raises the dialog tagged
        // "dialog". The unchanged server name shows that nothing was sent.
        tap(editor.findViewById(R.id.myprofile_layout_nickname));
        shadowOf(Looper.getMainLooper()).idle();
        tap(editor.getTitleBar().findViewWithTag("title_bar_menu_send"));
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment confirm = (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("dialog");
        assertEquals("昵称不能为空", ((TextView) confirm.getDialog().findViewById(R.id.dialog_content)).getText().toString());
        assertEquals(nicknameBefore, forumUser(server, "10001").get("name").getAsString());
        confirm.dismiss();
        // Pops the nickname page to return to the editor's root before the gender check.
        editor.getSupportFragmentManager().popBackStackImmediate();
        shadowOf(Looper.getMainLooper()).idle();

        // Gender 1 counts as male, and a missing field counts as not male. The target is always
        // the other value, so the change is real: with no gender the test taps gender_man and
        // expects 1.
        boolean male = forumUser(server, "10001").has("gender") && forumUser(server, "10001").get("gender").getAsInt() == 1;
        int wanted = male ? 2 : 1;
        tap(editor.findViewById(R.id.myprofile_layout_gender));
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment gender = (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("GenderDialogFragment");
        android.view.ViewGroup row = gender.getDialog().findViewById(male ? R.id.gender_woman : R.id.gender_man);
        tap(row);
        // A laid-out label inside the tapped row has a non-zero width.
        assertTrue("the row shows its word", row.getChildAt(0).getWidth() > 0);
        assertTrue(waitFor(() -> forumUser(server, "10001").has("gender")
                && forumUser(server, "10001").get("gender").getAsInt() == wanted));
        // The editor's gender label must read 男 for 1 and 女 for 2.
        assertTrue(waitFor(() -> ((TextView) editor.findViewById(R.id.myprofile_gender)).getText().toString()
                .equals(wanted == 1 ? "男" : "女")));
    }
}
