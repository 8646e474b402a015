/*
 * Opens the mine plug-in signed in as 10001, taps the profile's nickname row and checks
 * NickNameFragment's flow against the ForumServer. openNicknamePage records the server user's name
 * first. restore writes that name back and signs out, so a changed nickname does not carry into
 * later tests. confirm types a nickname, taps the title-bar button and waits for the dialog tagged
 * dialog to have its view. The tests then read the dialog's message and button row and either
 * confirm or close it.
 */
package com.xiaomi.bbs.plugin.mine;

import static com.xiaomi.bbs.TestSupport.signIn;
import static com.xiaomi.bbs.TestSupport.tap;
import static com.xiaomi.bbs.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.xiaomi.bbs.activity.UIHelper;
import com.xiaomi.bbs.mine.SuccessFragment;
import com.xiaomi.bbs.model.BbsApiManager;
import com.xiaomi.bbs.plugin.PluginActivityRoot;
import com.xiaomi.bbs.plugin.mine.dialog.NicknameConfirmDialogFragment;
import com.xiaomi.bbs.xmsf.account.LoginManager;
import com.xiaomi.passport.accountmanager.MiAccountManager;

import forumserver.ForumServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/** The mine plug-in's (600001) nickname row: its page, the check's answers and the confirm dialog's change on the server. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MineNicknameTest {

    private PluginActivityRoot activity;
    private String nameBefore;

    /**
     * The first user in the server's data; its name is what these tests read, change and restore.
     */
    private static JsonObject me() {
        return ForumServer.start().data.getAsJsonArray("users").get(0).getAsJsonObject();
    }

    /** Signed in as 10001, the profile opened as the user centre opens it, then its nickname row tapped. */
    @Before
    public void openNicknamePage() throws Exception {
        nameBefore = me().get("name").getAsString();
        signIn("10001");
        // LoginManager gets the user's details from the API before the plug-in opens, so the
        // nickname page has a current name to show.
        LoginManager.getInstance().updateBbsUserInfoDetail(BbsApiManager.getUserInfoDetail("10001"));
        Intent intent = new UIHelper.PluginBuilder("600001", 6).build(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(PluginActivityRoot.class, intent).setup().get();
        // Waits for both the fragment type and its view, because the tap below needs the view.
        waitFor(() -> page() instanceof MineFragment && page().getView() != null);
        tap(page().getView().findViewById(R.id.myprofile_layout_nickname));
        waitFor(() -> page() instanceof NickNameFragment && page().getView() != null);
    }

    @After
    public void restore() {
        me().addProperty("name", nameBefore);
        LoginManager.getInstance().logout();
        MiAccountManager.get(RuntimeEnvironment.getApplication()).signOut();
    }

    private Fragment page() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_root_content);
    }

    /** Types the nickname, taps the title bar's button and returns the confirm dialog it shows. */
    private NicknameConfirmDialogFragment confirm(String nickname) throws Exception {
        ((EditText) page().getView().findViewById(R.id.edit_nickname)).setText(nickname);
        tap(activity.getTitleBar().findViewWithTag("title_bar_menu_send"));
        return waitFor(() -> {
            NicknameConfirmDialogFragment d = (NicknameConfirmDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
            return d == null || d.getView() == null ? null : d;
        });
    }

    @Test
    public void aValidNicknameIsConfirmedChangedOnTheServerAndShownOnTheProfile() throws Exception {
        assertEquals("您目前的昵称为：" + nameBefore,
                ((TextView) page().getView().findViewById(R.id.nickname)).getText().toString());
        // nanoTime modulo 1000 gives a short numeric suffix; for example, 123456789 gives
        // Nick_789.
        String nickname = "Nick_" + (System.nanoTime() % 1000);
        NicknameConfirmDialogFragment dialog = confirm(nickname);
        assertEquals("确定修改昵称？", dialog.mContent.getText().toString());
        assertEquals(View.VISIBLE, dialog.getView().findViewById(R.id.dialog_buttons).getVisibility());

        tap(dialog.getView().findViewById(R.id.nickname_dialog_confirm));

        // The success page replacing the nickname page marks the change as done.
        waitFor(() -> page() instanceof SuccessFragment);
        assertEquals(nickname, me().get("name").getAsString());
        assertEquals(nickname, LoginManager.getInstance().getBbsUserInfoDetail().username);
        // The activity's result carries the new nickname under newNickname.
        assertEquals(nickname, shadowOf(activity).getResultIntent().getStringExtra("newNickname"));
        // Popping the back stack returns to the profile page, which must then show the new name.
        activity.getSupportFragmentManager().popBackStackImmediate();
        waitFor(() -> page() instanceof MineFragment && page().getView() != null);
        assertEquals(nickname, ((TextView) page().getView().findViewById(R.id.myprofile_nickname)).getText().toString());
    }

    /** Empty, too short and special characters: the check's own answer, no buttons to confirm, nothing sent. */
    @Test
    public void anEmptyOrInvalidNicknameGetsTheChecksAnswerAndIsNotSent() throws Exception {
        // Each pair is an input and its expected message. The input is also the assertion message,
        // so a failing case names itself.
        String[][] cases = {{"", "昵称不能为空"}, {"ab", "昵称须为3-12个字符"}, {"ab#cd", "不能使用特殊字符"}};
        for (String[] c : cases) {
            NicknameConfirmDialogFragment dialog = confirm(c[0]);
            assertEquals(c[0], c[1], dialog.mContent.getText().toString());
            // Buttons left INVISIBLE show that the dialog got a result other than 1.
            assertEquals(c[0], View.INVISIBLE, dialog.getView().findViewById(R.id.dialog_buttons).getVisibility());
            tap(dialog.getView().findViewById(R.id.nickname_dialog_close));
            // The dialog must be gone before the next case, because confirm looks it up by the
            // same tag.
            waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") == null);
        }
        // Nothing was sent, so the server's name is unchanged and the nickname page is still the
        // one shown.
        assertEquals(nameBefore, me().get("name").getAsString());
        assertEquals(NickNameFragment.class, page().getClass());
    }
}
