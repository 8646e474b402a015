/*
 * Robolectric tests of the older post editor and of MLMultiImageView. The first test stores a
 * splash preference that makes the home tab's post menu item open BbsNewsPublishActivity; it then
 * walks through the board picker, the type list, the picture grid and the photo picker before
 * checking the thread the server stored, and it removes that thread afterwards. The second test
 * loads a ten-picture grid twice and checks that its more label calls the listener from the second
 * load.
 */
package com.xiaomi.bbs.activity;

import static com.xiaomi.bbs.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.xiaomi.bbs.TestSupport;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.main.tabfragment.home.HomeTabFragment;
import com.xiaomi.bbs.model.BaseMenuEntity;
import com.xiaomi.bbs.util.Utils;
import com.xiaomi.bbs.widget.MLMultiImageView;

import forumserver.ForumServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The home tab's post menu, when the server's home config names the old editor, opens BbsNewsPublishActivity; a thread with a picture goes to the server. */
@RunWith(RobolectricTestRunner.class)
public class BbsNewsPublishActivityTest {

    @Test
    public void oldEditorFromTheHomeMenuPublishesAThreadWithAPicture() throws Exception {
        JsonObject data = ForumServer.start().data;
        // the server's splash answer, as SplashUtil keeps it, names the old editor for the home tab's post item
        Utils.Preference.setStringPref(RuntimeEnvironment.getApplication(), "pref_key_splash_info",
                "{\"home\":{\"editor\":{\"action\":{\"action_type\":\"editor_old\"}}}}");
        // MainActivity is built after the preference is written, so the editor setting is already
        // there when the home tab reads it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.signInOnOwnThread("10001"); // which loads the forum user that posting needs
        HomeTabFragment tab = null;
        // The home tab is found by its type among the activity's fragments.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeTabFragment) tab = (HomeTabFragment) f;
        }
        tap(tab.getView().findViewById(R.id.home_hot_more));
        // The post menu is a PopupWindow, taken as the latest one Robolectric recorded.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView menu = popup.getContentView().findViewById(R.id.menu_popup_listview);
        // The post item is matched by its shown name rather than its position, so the order of the
        // menu does not matter.
        for (int p = 0; p < menu.getAdapter().getCount(); p++) {
            if (main.getString(R.string.send_post).equals(((BaseMenuEntity) menu.getAdapter().getItem(p)).getName())) {
                menu.performItemClick(null, p, p);
            }
        }
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(BbsNewsPublishActivity.class.getName(), open.getComponent().getClassName());

        BbsNewsPublishActivity editor = Robolectric.buildActivity(BbsNewsPublishActivity.class, open).setup().get();
        // the board tapped in the board picker comes back to the editor; of its types only the allowed one is offered
        TextView category = editor.findViewById(R.id.publish_category_text);
        tap(category);
        Intent pickBoard = shadowOf(editor).getNextStartedActivity();
        assertEquals(BbsPublishCategoryActivity.class.getName(), pickBoard.getComponent().getClassName());
        BbsPublishCategoryActivity picker = Robolectric.buildActivity(BbsPublishCategoryActivity.class, pickBoard).setup().get();
        // The board row is found from its text, and performItemClick is given the row's list
        // position, so the list's item listener receives that board.
        View board = (View) TestSupport.waitFor(() -> TestSupport.withText(picker.getWindow().getDecorView(), "Phone news")).getParent();
        ListView boards = (ListView) board.getParent();
        boards.performItemClick(board, boards.getPositionForView(board), 0);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The picker finishes with RESULT_OK, and its result Intent is handed to the editor as the
        // answer to the board request.
        shadowOf(editor).receiveResult(pickBoard, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        ListView types = editor.findViewById(R.id.filter_area);
        TestSupport.waitFor(() -> types.getAdapter().getCount() > 0);
        // Once its types load, board 2 offers exactly one thread type.
        assertEquals(1, types.getAdapter().getCount());
        types.performItemClick(null, 0, 0);
        // The category label joins the board name and the chosen type.
        assertEquals("Phone news - News >", category.getText().toString());

        ((EditText) editor.findViewById(R.id.text_title)).setText("Harbour at dawn");
        ((EditText) editor.findViewById(R.id.text_content)).setText("The mist lifted over the boats at six.");
        // a picture: the add tile, "pick", the photo picker's answer
        // the switch's badge (BadgeView) wraps it in a frame that takes its id
        tap(((ViewGroup) editor.findViewById(R.id.select_image_switch_btn)).getChildAt(0));
        ViewGroup grid = editor.findViewById(R.id.multi_image);
        // The last cell of the grid is the add tile.
        tap(grid.getChildAt(grid.getChildCount() - 1));
        AlertDialog source = null;  // the picture source menu; the main screen's update offer may show meanwhile
        // The last AlertDialog among those shown is taken as the picture source menu.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof AlertDialog) source = (AlertDialog) d;
        // Item 1 is the pick choice, which starts the photo picker.
        source.getListView().performItemClick(null, 1, 1);
        Intent pick = shadowOf(editor).getNextStartedActivity();
        assertEquals(PhotoPickerActivity.class.getName(), pick.getComponent().getClassName());
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "harbour.jpg");
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo.getAbsolutePath());
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selected_photo", picked));
        shadowOf(Looper.getMainLooper()).idle();

        JsonArray threads = data.getAsJsonArray("threads");
        // The threads are counted before sending, so the new thread is found at index before.
        int before = threads.size();
        JsonObject thread = null;
        try {
            tap(editor.findViewById(R.id.title_bar_menu_send));
            // The editor finishes once the thread has been posted.
            TestSupport.waitFor(editor::isFinishing);
            assertEquals(before + 1, threads.size());
            thread = threads.get(before).getAsJsonObject();
            assertEquals("Harbour at dawn", thread.get("subject").getAsString());
            // fid 2 and typeid 21 are the board and the type chosen in the picker above.
            assertEquals("2", thread.get("fid").getAsString());
            assertEquals("21", thread.get("typeid").getAsString());
            assertEquals("10001", thread.get("authorid").getAsString());
            // The content is followed by an attachimg tag for the uploaded picture.
            assertTrue(thread.get("message").getAsString().startsWith("The mist lifted over the boats at six.[attachimg]"));
            assertEquals(1, thread.getAsJsonArray("images").size());
            assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        } finally {
            // Only the thread this test added is removed, so the server data is left as it was.
            if (thread != null) threads.remove(thread);
        }
    }

    /** A picture grid used again (as a list row is) opens the more list that it was last given. */
    @Test
    public void aReusedPictureGridsMoreLabelOpensTheLastGivenList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MLMultiImageView grid = new MLMultiImageView(activity, null);
        grid.setParams(300, 100, 100, false);
        activity.setContentView(grid);
        // Ten pictures are enough for the grid to show its more label; the empty paths mean that
        // only the count matters.
        List<String> tenPictures = Collections.nCopies(10, "");
        String[] opened = new String[1];
        // The same grid is given two lists in turn, as a reused row would be, and the listener
        // from the second call must be the one that runs.
        grid.startLoadImages(tenPictures, null, false, v -> opened[0] = "first", null, false);
        grid.startLoadImages(tenPictures, null, false, v -> opened[0] = "second", null, false);
        tap(grid.getChildAt(grid.getChildCount() - 1)); // the more label over the last cell
        assertEquals("second", opened[0]);
    }
}
