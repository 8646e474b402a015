/*
 * Drives the gallery screens end to end under Robolectric against the in-process ForumServer,
 * checking each step both in the views and in the server's JSON. The long test goes through the
 * stream, a photo's detail, its author page, an activity's gallery, sending a comment and
 * uploading a photo. The second test closes the stream's banner row. Assertions compare what the
 * app shows with photos(), which reads the server data the app's own requests change. The static
 * helpers read adapter items rather than laid-out children, so rows off screen still count; they
 * also search view trees for text.
 */
package com.xiaomi.bbs.fragment;

import static com.xiaomi.bbs.TestSupport.findFragment;
import static com.xiaomi.bbs.TestSupport.openTab;
import static com.xiaomi.bbs.TestSupport.signInOnOwnThread;
import static com.xiaomi.bbs.TestSupport.tap;
import static com.xiaomi.bbs.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.TestSupport;
import com.xiaomi.bbs.activity.GalleryAuthorPage;
import com.xiaomi.bbs.activity.GalleryPhotoDetailActivity;
import com.xiaomi.bbs.activity.GalleryUploadActivity;
import com.xiaomi.bbs.activity.MainActivity;
import com.xiaomi.bbs.model.GalleryInfo;
import com.xiaomi.bbs.model.GalleryPhotoDetail;

import forumserver.ForumServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The gallery tab's photo stream, a photo's detail with its comments and a new one, and uploading a photo with its text. */
@RunWith(RobolectricTestRunner.class)
public class GalleryFragmentTest {

    /**
     * Reads the photos array from the server's data on every call, so it reflects comments and
     * uploads the app has sent since; the tests treat the array's last element as the newest
     * photo.
     */
    static JsonArray photos() {
        return ForumServer.start().data.getAsJsonObject("gallery").getAsJsonArray("photos");
    }

    @Test
    public void galleryStreamPhotoDetailCommentAndUpload() throws Exception {
        ForumServer.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        signInOnOwnThread("10001"); // which loads the forum user that commenting needs
        // The gallery is the tab at index 3; openTab is told which fragment class to expect there.
        GalleryFragment tab = openTab(main, 3, GalleryFragment.class);
        ListView stream = tab.getView().findViewById(R.id.list_view);
        // Both conditions are needed: the adapter must have data, and rows must be laid out,
        // because the description check below reads stream.getChildAt(1), a real child view.
        waitFor(() -> stream.getAdapter().getCount() > 0 && stream.getChildCount() > 0);

        // the stream: the activity's banner, then the photos newest first
        JsonObject newest = photos().get(photos().size() - 1).getAsJsonObject();
        // The adapter holds one more item than the server has photos because position 0 is the
        // banner. With 5 photos it reports 6, and child 1 shows the newest photo.
        assertEquals(photos().size() + 1, stream.getAdapter().getCount());
        assertEquals(newest.get("desc").getAsString(), ((TextView) stream.getChildAt(1).findViewById(R.id.desc)).getText().toString());

        // a photo opens its detail, with its comments
        JsonObject lake = null;
        // Keeps the server's own JSON object for pid 501, so later reads of its comments array see
        // what the submit adds.
        for (JsonElement e : photos()) if (e.getAsJsonObject().get("pid").getAsInt() == 501) lake = e.getAsJsonObject();
        int at = -1;
        // Searches the adapter rather than visible children, because the row for 501 need not be
        // laid out yet.
        for (int i = 0; i < stream.getAdapter().getCount(); i++) {
            if (((GalleryInfo) stream.getAdapter().getItem(i)).getPid() == 501) at = i;
        }
        // Builds a fresh row from the adapter, whose photo view carries the click handling that
        // starts the detail.
        View photoView = stream.getAdapter().getView(at, null, stream).findViewById(R.id.photo);
        long t = android.os.SystemClock.uptimeMillis();
        // A DOWN and an UP at the same point 50 ms apart make a tap. Idling the main looper for a
        // second then lets any delayed click handling run before the started intent is read.
        photoView.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        photoView.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(GalleryPhotoDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(501, open.getIntExtra("pid", 0));
        // Robolectric runs no shared-element transition, whose end would build the detail's list
        open.putExtra("transition", false);
        GalleryPhotoDetailActivity detail = Robolectric.buildActivity(GalleryPhotoDetailActivity.class, open).setup().get();
        ListView comments = detail.findViewById(R.id.list_view);
        // Scans all adapter items for the seeded comment. getAdapter is checked on every round
        // because the detail may not have set an adapter yet.
        BooleanSupplier shown = () -> {
            for (int i = 0; comments.getAdapter() != null && i < comments.getAdapter().getCount(); i++) {
                Object item = comments.getAdapter().getItem(i);
                if (item instanceof GalleryPhotoDetail.Comment && "Lovely light".equals(((GalleryPhotoDetail.Comment) item).content)) return true;
            }
            return false;
        };
        waitFor(shown::getAsBoolean);
        // The server's comment count for photo 501 before this test posts anything. The new
        // comment is expected at this index, and the shown count at this value plus one.
        int before = lake.getAsJsonArray("comments").size();
        assertTrue(shown.getAsBoolean());

        // the photo's author opens the author's page with their photos
        tap(detail.findViewById(R.id.user_container));
        Intent author = shadowOf(detail).getNextStartedActivity();
        GalleryAuthorPage page = Robolectric.buildActivity(GalleryAuthorPage.class, author).setup().get();
        // The author's name arrives asynchronously, so the test waits for non-empty text.
        // empty_view being GONE shows that the author's photo list was not empty.
        waitFor(() -> ((TextView) page.findViewById(R.id.name)).getText().length() > 0);
        assertEquals("Moderator", ((TextView) page.findViewById(R.id.name)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.empty_view).getVisibility());

        // an activity's gallery, opened by its dispatch action: its description and its photos
        com.xiaomi.bbs.util.Utils.DispatchAction.dispatch(new com.xiaomi.bbs.model.DispatchActionEntity(new org.json.JSONObject(
                "{\"action_type\":\"gallery_activity\",\"aid\":\"1\",\"cover\":\"http://cdn.forum.example/gallery/1.jpg\"}")), main);
        // The dispatch action of type gallery_activity with aid 1 makes MainActivity start
        // GalleryActivityActivity, which is then built from that intent.
        com.xiaomi.bbs.activity.GalleryActivityActivity contest = Robolectric.buildActivity(
                com.xiaomi.bbs.activity.GalleryActivityActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        GalleryPhotoFragment contestPhotos = findFragment(contest.getSupportFragmentManager(), GalleryPhotoFragment.class);
        ListView contestList = contestPhotos.getView().findViewById(R.id.list_view);
        // The adapter's data fills only after the fragment's load, so pids are read once it is
        // non-empty; the gallery of aid 1 must hold exactly photo 501.
        waitFor(() -> !((com.xiaomi.bbs.adapter.BaseDataAdapter<?>) contestList.getAdapter()).getData().isEmpty());
        java.util.List<Integer> contestPids = new java.util.ArrayList<>();
        for (Object p : ((com.xiaomi.bbs.adapter.BaseDataAdapter<?>) contestList.getAdapter()).getData()) {
            contestPids.add(((com.xiaomi.bbs.model.GalleryPhoto) p).getPid());
        }
        assertEquals(java.util.Arrays.asList(501), contestPids);
        // Walks the whole decor view, so the description can sit in any header or child view.
        assertTrue(hasText(contest.getWindow().getDecorView(), "Your best summer photo wins a phone."));

        // a comment is sent and kept on the server, while the list shows the comments
        TestSupport.shownRow(comments, position(comments, "Lovely light"));
        ((EditText) detail.findViewById(R.id.gallery_photo_detail_reply)).setText("Great colours");
        // Submitting sends the reply field's text. The wait polls the server's comments array for
        // photo 501 until it grows past before, and the new comment is appended at that index.
        tap(detail.findViewById(R.id.gallery_photo_detail_submit));
        JsonObject photo = lake;
        waitFor(() -> photo.getAsJsonArray("comments").size() > before);
        assertEquals("Great colours", photo.getAsJsonArray("comments").get(before).getAsJsonObject().get("content").getAsString());
        // the detail shows it above the others, each once, and counts it
        waitFor(() -> commentsShown(comments).contains("Great colours"));
        // Exactly before + 1 comments means the new one is not listed twice, once added locally
        // and once from the reload. Index 0 confirms it leads the list.
        assertEquals(before + 1, commentsShown(comments).size());
        assertEquals("Great colours", commentsShown(comments).get(0));
        // The count label must use the gallery_reply_count format with the new total.
        assertEquals(detail.getString(R.string.gallery_reply_count, before + 1),
                ((TextView) detail.findViewById(R.id.comment_count)).getText().toString());

        // the reloaded comments take over the list's rows: a row's avatar opens the author of the comment it shows now
        waitFor(() -> position(comments, "Great colours") >= 0);
        tap(TestSupport.shownRow(comments, position(comments, "Thank you")).findViewById(R.id.avatar));
        assertEquals(10002, shadowOf(detail).getNextStartedActivity().getLongExtra("authorId", 0));

        // uploading: the upload button, a picked photo taken by the maker's phone, a type and a text
        tap(tab.getView().findViewById(R.id.gallery_upload));
        // The upload button sits on the gallery tab, so MainActivity starts the upload form.
        Intent upload = shadowOf(main).getNextStartedActivity();
        GalleryUploadActivity form = Robolectric.buildActivity(GalleryUploadActivity.class, upload).setup().get();
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        // Writes a blank 1600x1200 JPEG with ImageIO and adds camera make and model EXIF tags,
        // which the form shows in gallery_exif once the photo is picked.
        ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "jpg", picked);
        ExifInterface exif = new ExifInterface(picked.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_MAKE, "Xiaomi");
        exif.setAttribute(ExifInterface.TAG_MODEL, "Phone 8");
        exif.saveAttributes();
        // Reading the picked file needs storage permission, so it is granted before the picker is
        // tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        tap(form.findViewById(R.id.gallery_image_picker));
        // Answers the picker's started intent with RESULT_OK and the file's URI, as a gallery app
        // would.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        assertEquals(View.VISIBLE, form.findViewById(R.id.gallery_exif).getVisibility());
        // gallery_activity becomes visible later than the EXIF view, so it is waited for rather
        // than asserted at once.
        waitFor(() -> form.findViewById(R.id.gallery_activity).getVisibility() == View.VISIBLE);
        tap(form.findViewById(R.id.gallery_type));
        // Idling commits the type dialog fragment so that it can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment types = form.getSupportFragmentManager().findFragmentByTag("GalleryTypeSelect");
        // Taps the first view whose text is exactly Portrait; the added photo's type 2 checked
        // below comes from this choice.
        clickText(types.getView(), "Portrait");
        ((EditText) form.findViewById(R.id.gallery_title)).setText("Quiet harbour");
        // The photo count before any submit; the refused submit must leave it unchanged, and the
        // accepted one must add one.
        int count = photos().size();
        // a photo taken off the form is not sent; picked again, it is
        tap(form.findViewById(R.id.gallery_image_delete));
        // With the image removed, the upload only raises the please-choose toast, and nothing
        // reaches the server.
        tap(form.findViewById(R.id.gallery_upload));
        assertEquals(form.getString(R.string.please_choose_upload_picture), ShadowToast.getTextOfLatestToast());
        tap(form.findViewById(R.id.gallery_image_picker));
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        tap(form.findViewById(R.id.gallery_upload));
        // isFinishing turns true once the form closes after the upload. The new photo is then at
        // index count, with the typed text, type 2 and the signed-in user 10001 as its author, and
        // the form has started the author page.
        waitFor(form::isFinishing);
        assertEquals(count + 1, photos().size());
        JsonObject added = photos().get(count).getAsJsonObject();
        assertEquals("Quiet harbour", added.get("desc").getAsString());
        assertEquals(2, added.get("type").getAsInt());
        assertEquals("10001", added.get("authorid").getAsString());
        assertEquals(GalleryAuthorPage.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
    }

    /** The gallery tab opens with the activity's banner (GalleryActivityView); its close button takes it out of the list. */
    @Test
    public void theActivitysBannerShowsAndCloses() throws Exception {
        ForumServer.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView stream = openTab(main, 3, GalleryFragment.class).getView().findViewById(R.id.list_view);
        // waitFor returns the view that TestSupport.findView found, the first GalleryActivityView
        // in the list.
        View banner = waitFor(() -> TestSupport.findView(stream, v -> v instanceof com.xiaomi.bbs.ui.GalleryActivityView));
        // The banner's adapter item is the GalleryInfo for activity 2.
        assertEquals(2, ((GalleryInfo) stream.getAdapter().getItem(stream.getPositionForView(banner))).getAid());
        int shown = stream.getAdapter().getCount();
        tap(banner.findViewById(R.id.close));
        // Waits at most 100 ms for every item of type "activity" to leave the adapter; the count
        // must then be exactly one lower.
        waitFor(() -> {
            for (int i = 0; i < stream.getAdapter().getCount(); i++) {
                if ("activity".equals(((GalleryInfo) stream.getAdapter().getItem(i)).getType())) return false;
            }
            return true;
        }, java.time.Duration.ofMillis(100));
        assertEquals(shown - 1, stream.getAdapter().getCount());
    }

    /** The list position of the comment with this text, or -1. */
    static int position(ListView list, String content) {
        // Returns the first matching index. A null adapter ends the loop at once, so the result is
        // -1.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof GalleryPhotoDetail.Comment && content.equals(((GalleryPhotoDetail.Comment) item).content)) return i;
        }
        return -1;
    }

    /** The comments that the photo's detail lists, in their order. */
    static List<String> commentsShown(ListView list) {
        // Collects only Comment items, skipping the other item kinds the detail's adapter holds,
        // so index 0 is the first comment.
        List<String> shown = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof GalleryPhotoDetail.Comment) shown.add(((GalleryPhotoDetail.Comment) item).content);
        }
        return shown;
    }

    /**
     * A depth-first search for a TextView whose whole text equals text. Buttons and EditTexts also
     * match, since they extend TextView.
     */
    static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * Uses the same walk as hasText, but taps the first match and stops. It returns false and taps
     * nothing when no view matches.
     */
    static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            tap(view);
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
