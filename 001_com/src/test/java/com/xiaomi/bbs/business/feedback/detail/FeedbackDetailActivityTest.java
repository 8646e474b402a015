/*
 * Robolectric tests drive the feedback form (FeedbackDetailActivity) the way a user would, against
 * the fake ForumServer. One test checks that an empty description stops the send with a toast and
 * starts no service. The other fills the subject, the description, every enabled selection and a
 * picked picture, then sends. It then runs the started SyncService by hand and reads the server's
 * live JSON data for the posted thread and its upload. The pickAll and spinner helpers reach each
 * enabled selection's spinner through the Selections values, and the second test polls pickAll
 * until the server's options have loaded.
 */
package com.xiaomi.bbs.business.feedback.detail;

import static com.xiaomi.bbs.TestSupport.tap;
import static com.xiaomi.bbs.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.TestSupport;
import com.xiaomi.bbs.activity.member.MemberCenterFragmentTest;
import com.xiaomi.bbs.activity.photoPicker.PhotoPickerActivity2;
import com.xiaomi.bbs.activity.photoPicker.PickImageResult;

import forumserver.ForumServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackDetailActivityTest {

    /**
     * Runs after every test, so the next test starts signed out even when this one signed in.
     */
    @After
    public void signOut() {
        TestSupport.signOut();
    }

    /** Sending with the description left empty is refused with its toast, and nothing is posted. */
    @Test
    public void emptyDescriptionIsRefused() {
        // typeid is an empty string here, not null, and only the subject is filled below, so the
        // description is the one field left empty.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedbackDetailActivity.class)
                .putExtra("fid", "621").putExtra("typeid", "");
        FeedbackDetailActivity form = Robolectric.buildActivity(FeedbackDetailActivity.class, intent).setup().get();

        ((EditText) form.findViewById(R.id.subject)).setText("Camera crashes on open");
        // llRightContainer is the title bar's send control, and tapping it runs the form's checks
        // before anything is sent.
        tap(form.findViewById(R.id.llRightContainer));
        // Idling the main looper runs the work the tap posted, such as showing the toast, before
        // the assertions read it.
        shadowOf(Looper.getMainLooper()).idle();

        // The expected toast is built from the same resources, with the description label and a
        // minimum of 3. The check therefore holds in any locale and pins that minimum length.
        assertEquals(form.getString(R.string.text_field_too_short, form.getString(R.string.feedback_description_label), 3),
                ShadowToast.getTextOfLatestToast());
        // No started service and a form that isn't finishing together show that the refusal came
        // before anything was handed to SyncService.
        assertNull(shadowOf(form).getNextStartedService());
        assertFalse(form.isFinishing());
    }

    /**
     * The form filled from the server's options, with a picture from the picker, is handed
     * to SyncService, which uploads the picture and posts the feedback with it to the server.
     */
    @Test
    public void feedbackWithAPictureIsPostedBySyncService() throws Exception {
        // The returned server's data is a live JsonObject: what the app posts is appended to it,
        // and the assertions at the end read it from there.
        ForumServer server = ForumServer.start();
        MemberCenterFragmentTest.signIn("10001");
        // Granted up front so that attaching the picture isn't held up by a runtime permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
        JsonObject feedback = server.data.getAsJsonObject("feedback");
        // Counts the existing uploads first, treating a missing array as zero, so the final check
        // expects exactly one more whatever earlier tests left in the shared data.
        int uploads = feedback.has("uploads") ? feedback.getAsJsonArray("uploads").size() : 0;

        // as the feedback list's compose button opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedbackDetailActivity.class)
                .putExtra("fid", "621").putExtra("typeid", (String) null);
        FeedbackDetailActivity form = Robolectric.buildActivity(FeedbackDetailActivity.class, intent).setup().get();
        ((EditText) form.findViewById(R.id.subject)).setText("Camera app freezes on open");
        ((EditText) form.findViewById(R.id.description)).setText("It freezes after the shutter sound.");
        // once the server's options and modules are in, the user picks what is not preselected,
        // and the module "Camera"
        waitFor(() -> form.findViewById(R.id.forum) != null && pickAll(form));
        // Repeats the check as an assertion, so the test fails here rather than later if the
        // selections never became complete.
        assertTrue(pickAll(form));

        // the picture comes back from the photo picker
        tap(form.findViewById(R.id.attach_screenshot));
        // The attach button must start PhotoPickerActivity2 for a result. Its request intent is
        // kept so the result below is matched to that request.
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(PhotoPickerActivity2.class.getName(), pick.intent.getComponent().getClassName());
        File picture = new File(form.getCacheDir(), "shot.png");
        // A real image is copied into the form's cache dir, so the upload later has bytes to send.
        // Without REPLACE_EXISTING, Files.copy throws if shot.png already exists.
        Files.copy(new File("stubs/placeholder.png").toPath(), picture.toPath());
        ArrayList<PickImageResult> picked = new ArrayList<>();
        // picture.length() is read after the copy, so the picker result carries the real file size
        // along with the path and the name.
        picked.add(new PickImageResult(picture.getPath(), "1", "shot.png", "", picture.length()));
        // The list goes back under selected_photo with RESULT_OK, as if the photo picker had
        // returned it.
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("selected_photo", picked));

        // With every field set, tapping send finishes the form at once; the actual posting is left
        // to the service it starts.
        tap(form.findViewById(R.id.llRightContainer));
        assertTrue(form.isFinishing());
        Intent send = shadowOf(form).getNextStartedService();
        assertEquals(SyncService.class.getName(), send.getComponent().getClassName());
        // Robolectric doesn't run started services by itself. The service is therefore created and
        // onHandleIntent is called on the test thread, and when it returns both the upload and the
        // post have reached the server data.
        Robolectric.buildService(SyncService.class, send).create().get().onHandleIntent(send);

        JsonArray threads = feedback.getAsJsonArray("threads");
        // The server appends, so the posted thread is the last entry of feedback.threads.
        JsonObject posted = threads.get(threads.size() - 1).getAsJsonObject();
        assertEquals("Camera app freezes on open", posted.get("title").getAsString());
        assertEquals("621", posted.get("fid").getAsString());
        assertEquals("12", posted.get("typeid").getAsString());
        // options is itself a JSON string, and the description is stored under the key 79 of that
        // object.
        assertEquals("It freezes after the shutter sound.", new JSONObject(posted.get("options").getAsString()).getString("79"));
        JsonArray files = feedback.getAsJsonArray("uploads");
        assertEquals(uploads + 1, files.size());
        JsonObject file = files.get(files.size() - 1).getAsJsonObject();
        // attachnew must list the new upload's aid in brackets, which ties the post to the file
        // uploaded in the same run.
        assertEquals("[" + file.get("aid").getAsString() + "]", posted.get("attachnew").getAsString());
    }

    /**
     * Walks every enabled selection: Forum is set to item 1 on every call, and the others are set
     * to item 0 only while nothing is selected. It returns true only when each enabled spinner has
     * a selection and Forum sits at position 1. Before the options load it returns false, which is
     * why callers can poll it.
     */
    static boolean pickAll(FeedbackDetailActivity form) {
        boolean all = true;
        for (FeedbackDetailActivity.Selections s : FeedbackDetailActivity.Selections.values()) {
            // Disabled selections have no spinner to fill and don't count toward the result.
            if (!s.enabled) continue;
            int want = s == FeedbackDetailActivity.Selections.Forum ? 1 : 0;
            // Forum is clicked on every call so it ends at item 1 even if the form preselected
            // another item. The rest keep any value the form preselected.
            if (s == FeedbackDetailActivity.Selections.Forum || spinner(form, s).getSelectedItemPosition() < 0) {
                spinner(form, s).OnItemClick(want);
            }
            // Using &= rather than returning early lets every spinner get its click on each call,
            // even after an empty one is found.
            all &= spinner(form, s).getSelectedItemPosition() >= 0;
        }
        return all && spinner(form, FeedbackDetailActivity.Selections.Forum).getSelectedItemPosition() == 1;
    }

    /**
     * Each Selections value names the id of a container in the form. The spinner is the child with
     * id spinner inside it, cast to the package's own Spinner type, which has OnItemClick.
     */
    static Spinner spinner(FeedbackDetailActivity form, FeedbackDetailActivity.Selections s) {
        return (Spinner) form.findViewById(s.id).findViewById(R.id.spinner);
    }
}
