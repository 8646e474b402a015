/*
 * Exercises profile editing for user 10001 against the server's user record. signIn stores the
 * account, then a separate thread logs in locally and loads the forum user details with a blocking
 * call, and the thread is joined before any screen is built. The main test keeps a deep copy of
 * the server's user JSON and restores every key in finally, so the name and mobile edits don't
 * carry over to later tests. Child screens are built from the intents the profile records, and
 * their results are fed back with receiveResult.
 */
package com.xiaomi.bbs.activity;

import static com.xiaomi.bbs.TestSupport.serverUser;
import static com.xiaomi.bbs.TestSupport.signInAccount;
import static com.xiaomi.bbs.TestSupport.tap;
import static com.xiaomi.bbs.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.model.api.UserApi;
import com.xiaomi.bbs.ui.NicknameConfirmDialogFragment;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** From the profile screen, the nickname (the code's own check first) and the phone number change on the server. */
@RunWith(RobolectricTestRunner.class)
public class MyProfileActivityTest {

    @Test
    public void profileEditsNicknameAndPhoneOnTheServer() throws Exception {
        // The live server record, so edits made through the app show up on me directly.
        JsonObject me = serverUser("10001");
        // A deep copy, so later edits to me leave the snapshot untouched.
        JsonObject before = me.deepCopy();
        signIn();
        try {
            // The controller is kept, not just the activity, so the screen can be recreated later.
            ActivityController<MyProfileActivity> screen = Robolectric.buildActivity(MyProfileActivity.class).setup();
            MyProfileActivity profile = screen.get();
            assertEquals(before.get("name").getAsString(), ((TextView) profile.findViewById(R.id.myprofile_nickname)).getText().toString());

            // the nickname: an empty one gets the code's own refusal and no confirm buttons
            tap(profile.findViewById(R.id.myprofile_layout_nickname));
            Intent open = shadowOf(profile).getNextStartedActivity();
            NickNameActivity nick = Robolectric.buildActivity(NickNameActivity.class, open).setup().get();
            // Sending with the field still empty. The idle lets the dialog fragment's transaction
            // commit, so that findFragmentByTag can see it.
            tap(nick.findViewById(R.id.title_bar_menu_send));
            shadowOf(Looper.getMainLooper()).idle();
            NicknameConfirmDialogFragment dialog = (NicknameConfirmDialogFragment) nick.getSupportFragmentManager().findFragmentByTag("dialog");
            // mContent is read directly, and it holds the code's own refusal text. The hidden
            // button row means the dialog offers no confirmation.
            assertEquals("昵称不能为空", dialog.mContent.getText().toString());
            assertEquals(View.INVISIBLE, dialog.getView().findViewById(R.id.dialog_buttons).getVisibility());
            // Dismissed so that the next send adds a fresh dialog under the same tag, which is why
            // the dialog is looked up again afterwards.
            dialog.dismiss();

            // a valid one is confirmed, sent, and the success page follows
            ((EditText) nick.findViewById(R.id.edit_nickname)).setText("NewTester");
            tap(nick.findViewById(R.id.title_bar_menu_send));
            shadowOf(Looper.getMainLooper()).idle();
            dialog = (NicknameConfirmDialogFragment) nick.getSupportFragmentManager().findFragmentByTag("dialog");
            tap(dialog.getView().findViewById(R.id.nickname_dialog_confirm));
            // The nickname screen finishes only after the server call returns, and the success
            // screen is the next one it starts.
            waitFor(nick::isFinishing);
            assertEquals("NewTester", me.get("name").getAsString());
            assertEquals(NickNameSuccessActivity.class.getName(), shadowOf(nick).getNextStartedActivity().getComponent().getClassName());

            // the phone number
            tap(profile.findViewById(R.id.myprofile_layout_mobile));
            open = shadowOf(profile).getNextStartedActivity();
            MyPhoneActivity phone = Robolectric.buildActivity(MyPhoneActivity.class, open).setup().get();
            ((EditText) phone.findViewById(R.id.edit_phone)).setText("13800000000");
            tap(phone.findViewById(R.id.title_bar_menu_send));
            waitFor(phone::isFinishing);
            assertEquals("13800000000", me.get("mobile").getAsString());
            // The two screens aren't linked by the test, so the phone screen's result (code 1 and
            // its intent) is passed to the profile by hand, and the profile then shows the number.
            assertEquals(1, shadowOf(phone).getResultCode());
            shadowOf(profile).receiveResult(open, shadowOf(phone).getResultCode(), shadowOf(phone).getResultIntent());
            assertEquals("13800000000", ((TextView) profile.findViewById(R.id.myprofile_mobile)).getText().toString());

            // the avatar's source dialog, still shown once the screen is turned, asks the gallery for a picture
            tap(profile.findViewById(R.id.myprofile_layout_userhead));
            // recreate builds a new instance, so the restored dialog is looked up through the new
            // instance's fragment manager.
            MyProfileActivity turned = screen.recreate().get();
            DialogFragment select = (DialogFragment) turned.getSupportFragmentManager().findFragmentByTag("ProfileSelectDialog");
            tap(select.getView().findViewById(R.id.profile_select_item2));
            assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(turned).getNextStartedActivity().getAction());
        } finally {
            // The keys are copied into an array first so they can be removed while iterating.
            // Removing them all also drops any keys the app added, and then the snapshot's entries
            // are put back.
            for (String key : me.keySet().toArray(new String[0])) me.remove(key);
            for (String key : before.keySet()) me.add(key, before.get(key));
        }
    }

    /** The gender picker, open when the screen turns, is shown again with neither gender marked. */
    @Test
    public void genderPickerComesBackWhenTheScreenTurns() throws Exception {
        signIn();
        ActivityController<MyProfileActivity> profile = Robolectric.buildActivity(MyProfileActivity.class).setup();
        tap(profile.get().findViewById(R.id.myprofile_layout_gender));
        // The idle shows the gender dialog before the screen is rebuilt, and the second idle lets
        // the restored dialog come back.
        shadowOf(Looper.getMainLooper()).idle();
        profile.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment gender = (DialogFragment) profile.get().getSupportFragmentManager().findFragmentByTag("dialog");
        // A null drawable on the man icon means it is not marked.
        assertEquals(null, ((ImageView) gender.getView().findViewById(R.id.imageview_man_icon)).getDrawable());
    }

    /** Signs user 10001 in, as the app does, with the forum's user details loaded. */
    private static void signIn() throws Exception {
        signInAccount("10001");
        // The blocking fetch runs on its own thread, which is joined right after, so the sign-in
        // and user details are complete before any screen is built.
        Thread login = new Thread(() -> {
            LoginManager.getInstance().loginLocal();
            LoginManager.getInstance().updateBbsUserInfoDetail(UserApi.getUserInfoDetail().toBlocking().first());
        });
        login.start();
        login.join();
    }
}
