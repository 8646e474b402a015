/*
 * Installs TestMediaStore with two camera pictures and one screenshot, then starts
 * PhotoPickerActivity2 allowing three picks. The first grid shows the camera album. One picture is
 * checked there, the album list is opened from the title, the Screenshots album is chosen and its
 * picture checked. The next button must then return both paths in pick order. settle runs after
 * each step so that loads and adapter updates posted to the main looper finish before views are
 * read.
 */
package com.xiaomi.bbs.activity.photoPicker;

import static com.xiaomi.bbs.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.xiaomi.bbs.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The photo picker, started as the editor's ImagePicker starts it, shows the camera album
 * of the media store, the album list with counts, another album's pictures; the pictures picked
 * in both come back to the caller in pick order as PickImageResults.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoPickerActivity2Test {

    /**
     * Runs a fixed 20 rounds of idling and 30 ms sleeps, about 0.6 seconds, with no condition to
     * end early, giving background loads time to post. The last idle handles whatever arrived
     * during the final sleep.
     */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(30);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads only laid-out children, skipping any that lack the id, so off-screen rows are not
     * included.
     */
    static List<String> texts(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(id);
            if (t != null) out.add(t.getText().toString());
        }
        return out;
    }

    @Test
    public void picturesShowByAlbumAndThePicksReturnToTheCaller() throws Exception {
        TestMediaStore media = TestMediaStore.install();
        media.add("Camera", "/sdcard/DCIM/Camera/c1.jpg");
        // add returns the value expected later as the picked picture's path.
        String c2 = media.add("Camera", "/sdcard/DCIM/Camera/c2.jpg");
        String s1 = media.add("Screenshots", "/sdcard/Pictures/Screenshots/s1.png");

        Intent start = new Intent(RuntimeEnvironment.getApplication(), PhotoPickerActivity2.class)
                .putExtra("max_selected_count", 3);
        ActivityController<PhotoPickerActivity2> controller = Robolectric.buildActivity(PhotoPickerActivity2.class, start).setup();
        PhotoPickerActivity2 picker = controller.get();
        settle();
        RecyclerView grid = picker.findViewById(R.id.photoListView);
        TextView title = picker.findViewById(R.id.photo_picker_title);
        TextView next = picker.findViewById(R.id.next);
        assertEquals("Camera", title.getText().toString());
        // Child 0 is the camera tile, so child 1 is c2, the newer of the two camera pictures.
        assertEquals(3, grid.getChildCount()); // the camera tile and two pictures, newest first
        // The next button stays disabled until something is picked.
        assertFalse(next.isEnabled());

        // the newest camera picture is picked first
        tap(grid.getChildAt(1).findViewById(R.id.checkbox));
        settle();
        // The tag shows the pick's position in order, starting at 1.
        assertEquals("1", ((TextView) grid.getChildAt(1).findViewById(R.id.tagView)).getText().toString());

        // the album list: both albums with their counts; the screenshots album shows its picture
        tap(title);
        settle();
        RecyclerView albums = picker.findViewById(R.id.libListView);
        // Sorted, because the album order is not part of what is checked.
        assertEquals(Arrays.asList("Camera", "Screenshots"), sorted(texts(albums, R.id.lib_item_name)));
        View screenshots = null;
        for (int i = 0; i < albums.getChildCount(); i++) {
            View row = albums.getChildAt(i);
            if (((TextView) row.findViewById(R.id.lib_item_name)).getText().toString().equals("Screenshots")) screenshots = row;
        }
        assertEquals("(1)", ((TextView) screenshots.findViewById(R.id.lib_item_count)).getText().toString());
        tap(screenshots);
        settle();
        assertEquals("Screenshots", title.getText().toString());
        // The camera tile plus the single screenshot.
        assertEquals(2, grid.getChildCount());
        tap(grid.getChildAt(1).findViewById(R.id.checkbox));
        settle();
        // The pick count carries across albums, so this first screenshot pick is second overall.
        assertEquals("2", ((TextView) grid.getChildAt(1).findViewById(R.id.tagView)).getText().toString());
        // Two of the three allowed pictures are picked.
        assertEquals(picker.getString(R.string.photo_picker_next) + "(2/3)", next.getText().toString());

        tap(next);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        ArrayList<PickImageResult> picked = shadowOf(picker).getResultIntent().getParcelableArrayListExtra("selected_photo");
        // Results follow pick order across albums, c2 then s1, not album or date order.
        assertEquals(Arrays.asList(c2, s1), Arrays.asList(picked.get(0).path, picked.get(1).path));
        // The bucketId is expected to be the decimal hashCode of the album name.
        assertEquals(String.valueOf("Screenshots".hashCode()), picked.get(1).bucketId);
    }

    /**
     * Sorts a copy and leaves the input list unchanged.
     */
    static List<String> sorted(List<String> in) {
        List<String> out = new ArrayList<>(in);
        java.util.Collections.sort(out);
        return out;
    }
}
