/*
 * Robolectric tests of the thread editor fragment, shown in a BbsFragmentActivity by
 * TestSupport.showFragment. The posting test signs in, waits for the wealth figure, picks a board
 * from the board list the editor starts, and attaches a picture from a temp file. It then fills in
 * the title and body, sends, reads the new thread from the fake server's data and removes it
 * again. The caret test types into the body's EditText through its Editable. clickable climbs from
 * a view with the given text to the nearest ancestor that has a click listener.
 */
package com.xiaomi.bbs.editor.ui;

import static com.xiaomi.bbs.TestSupport.showFragment;
import static com.xiaomi.bbs.TestSupport.signIn;
import static com.xiaomi.bbs.TestSupport.tap;
import static com.xiaomi.bbs.TestSupport.waitFor;
import static com.xiaomi.bbs.TestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.TestSupport;
import com.xiaomi.bbs.activity.BbsFragmentActivity;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import forumserver.ForumServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's own editor, opened by class name in the fragment screen (Utils.DispatchAction.toFragment). */
@RunWith(RobolectricTestRunner.class)
public class EditorRootFragmentTest {

    /**
     * Starts at the view whose text matches and walks up the parents until one has an
     * OnClickListener. It returns null when no text matches, which the board-list wait relies on.
     */
    static View clickable(View view, String text) {
        View v = withText(view, text);
        while (v != null && !v.hasOnClickListeners()) v = (View) v.getParent();
        return v;
    }

    /**
     * The board is picked in the board list that the editor opens, a picture is picked,
     * title and body written; sending puts the thread with its picture on the server. The coins
     * are loaded for the reward table.
     */
    @Test
    public void newThreadIsPostedWithBoardTitleBodyAndPicture() throws Exception {
        // threads is the server's live array, and its size before sending is what tells the new
        // thread apart.
        JsonArray threads = ForumServer.start().data.getAsJsonArray("threads");
        int before = threads.size();
        // Logs out any account left over from earlier tests, so signIn starts from a signed-out
        // state.
        if (LoginManager.getInstance().hasLogin()) LoginManager.getInstance().logout();
        signIn("10001");
        BbsFragmentActivity editor = showFragment(EditorRootFragment.class, new android.os.Bundle());
        TextView wealth = editor.findViewById(R.id.tvCurrentWealth);
        // The expected text is formatted from the same resource with 120, the coins shown for user
        // 10001, so the check doesn't depend on locale.
        String shown = editor.getString(R.string.wealth_value, "120");
        waitFor(() -> shown.equals(wealth.getText().toString()));
        assertEquals(shown, wealth.getText().toString());

        // Tapping the board field starts the board list. Robolectric only records that intent, so
        // the test builds the activity from it.
        tap(editor.findViewById(R.id.editor_text));
        Intent pick = shadowOf(editor).getNextStartedActivity();
        BbsFragmentActivity boards = Robolectric.buildActivity(BbsFragmentActivity.class, pick).setup().get();
        View list = boards.findViewById(android.R.id.content);
        // The board list loads from the server, so the lookup is retried until the Photography row
        // exists and has something to tap.
        waitFor(() -> clickable(list, "Photography") != null);
        tap(clickable(list, "Photography"));
        // The board list's own result code and intent are handed back to the editor, which then
        // shows the board name followed by >.
        shadowOf(editor).receiveResult(pick, shadowOf(boards).getResultCode(), shadowOf(boards).getResultIntent());
        assertEquals("Photography >", ((TextView) editor.findViewById(R.id.editor_text)).getText().toString());

        java.io.File photo = java.io.File.createTempFile("photo", ".png");
        // createTempFile has already made the target file, so REPLACE_EXISTING is what lets the
        // copy succeed.
        java.nio.file.Files.copy(new java.io.File(ForumServer.PLACEHOLDER_IMAGE).toPath(), photo.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // Both storage permissions are granted first, so the picture button goes straight to the
        // gallery instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(editor.findViewById(R.id.compose_toolsbar_media_picture));
        Intent gallery = shadowOf(editor).getNextStartedActivity();
        assertNotNull(gallery);
        // Only path is set on the result; the list goes back under selected_photo with RESULT_OK.
        com.xiaomi.bbs.activity.photoPicker.PickImageResult picked = new com.xiaomi.bbs.activity.photoPicker.PickImageResult();
        picked.path = photo.getPath();
        java.util.ArrayList<com.xiaomi.bbs.activity.photoPicker.PickImageResult> photos = new java.util.ArrayList<>();
        photos.add(picked);
        shadowOf(editor).receiveResult(gallery, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("selected_photo", photos));

        ((EditText) editor.findViewById(R.id.text_title)).setText("Night shots with a tripod");
        com.velberia.email.widget.text.MailEditor body = null;
        // The body is the MailEditor among main_area's direct children, and the last match wins.
        // If none is found, body stays null and the append below fails.
        for (int i = 0; i < ((android.view.ViewGroup) editor.findViewById(R.id.main_area)).getChildCount(); i++) {
            View child = ((android.view.ViewGroup) editor.findViewById(R.id.main_area)).getChildAt(i);
            if (child instanceof com.velberia.email.widget.text.MailEditor) body = (com.velberia.email.widget.text.MailEditor) child;
        }
        body.innerGetEditText().append("Keep the shutter open for ten seconds.");
        // Idling lets the text change reach the code that enables the send button, which is
        // checked next.
        shadowOf(Looper.getMainLooper()).idle();
        // The send button is found in the title bar by its tag, not by id.
        View send = editor.getTitleBar().findViewWithTag("title_bar_menu_tv");
        assertTrue(send.isEnabled());
        tap(send);
        // Sending is asynchronous, and the wait ends when the server's threads array has grown.
        waitFor(() -> threads.size() > before);

        assertEquals(before + 1, threads.size());
        // the thread leaves the shared server data again (other tests count the threads)
        JsonObject thread = threads.remove(before).getAsJsonObject();
        assertEquals("Night shots with a tripod", thread.get("subject").getAsString());
        // Picking Photography must send the thread to forum 5.
        assertEquals("5", thread.get("fid").getAsString());
        assertTrue(thread.get("message").getAsString(), thread.get("message").getAsString().contains("Keep the shutter open"));
        // The message must contain both the body text and an [attachimg] tag for the picture. The
        // full message is passed as the failure text so that a mismatch shows it.
        assertTrue(thread.get("message").getAsString(), thread.get("message").getAsString().contains("[attachimg]"));
    }

    /** Typing in the middle of the body: each character goes where the caret is, and the caret stays after it. */
    @Test
    public void typingInTheMiddleOfTheBodyKeepsTheCaret() throws Exception {
        BbsFragmentActivity editor = showFragment(EditorRootFragment.class, new android.os.Bundle());
        // The body EditText sits inside the MailEditor found anywhere under main_area.
        EditText body = ((com.velberia.email.widget.text.MailEditor) TestSupport.findView(editor.findViewById(R.id.main_area),
                v -> v instanceof com.velberia.email.widget.text.MailEditor)).innerGetEditText();
        body.append("Keep open.");
        // The caret goes after Keep, at index 4.
        body.setSelection(4);
        for (String typed : new String[]{" ", "i", "t"}) {
            // Replacing the selection mimics typing: with an empty selection the string is
            // inserted at the caret, and the caret moves past it, so the next character follows.
            // For example, Keep open. with the caret at 4 becomes Keep it open. with the caret at
            // 4 + 3 = 7.
            body.getText().replace(body.getSelectionStart(), body.getSelectionEnd(), typed);
        }
        assertEquals("Keep it open.", body.getText().toString());
        assertEquals(7, body.getSelectionEnd());
    }
}
