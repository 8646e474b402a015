/*
 * Exercises the editor plug-in against ForumServer data. Before every test, openEditor signs in
 * 10001 and opens the editor's RootFragment; signOut runs after each test. chooseBoard and
 * pickBoard drive the board picker, a separate plug-in screen whose result is handed back by hand.
 * pickPicture answers the gallery request with a temporary file, and mailEditor finds the body
 * editor. The tests check what the editor shows, what it sends to the server, the draft it saves
 * and the toasts with which it refuses.
 */
package com.xiaomi.bbs.plugin.editor.ui;

import static com.xiaomi.bbs.TestSupport.openPlugin;
import static com.xiaomi.bbs.TestSupport.signIn;
import static com.xiaomi.bbs.TestSupport.shownRow;
import static com.xiaomi.bbs.TestSupport.tap;
import static com.xiaomi.bbs.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.velberia.email.widget.text.MailEditor;
import com.xiaomi.bbs.TestSupport;
import com.xiaomi.bbs.activity.UIHelper;
import com.xiaomi.bbs.plugin.PluginActivityRoot;
import com.xiaomi.bbs.plugin.editor.R;

import forumserver.ForumServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The editor plug-in, opened as the home tab's publish button opens it ("100001"), signed in as the member 10001. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class EditorJobsTest {

    /**
     * JUnit deletes this folder after each test; it holds the copied picture.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set by openEditor and replaced when a test reopens the editor from a draft, so view() and
     * mailEditor() always read the current editor.
     */
    private PluginActivityRoot activity;
    private RootFragment editor;

    @After
    public void signOut() {
        // Signing out after each test keeps one test's member from carrying into the next.
        TestSupport.signOut();
    }

    @Before
    public void openEditor() throws Exception {
        ForumServer.start();
        signIn("10001");
        Intent intent = new UIHelper.PluginBuilder("100001", 1).build(RuntimeEnvironment.getApplication());
        // openPlugin finds the fragment named RootFragment in the plug-in screen the intent
        // starts.
        editor = openPlugin(intent, "RootFragment");
        activity = (PluginActivityRoot) editor.getActivity();
    }

    private View view(int id) {
        return editor.getView().findViewById(id);
    }

    private MailEditor mailEditor() {
        // The body editor is taken as main_area's last child, so this depends on that child order.
        ViewGroup main = (ViewGroup) view(R.id.main_area);
        return (MailEditor) main.getChildAt(main.getChildCount() - 1);
    }

    /** Picks the board through the board picker, as the category label opens it, then the board's first category. */
    private void chooseBoard(String boardName) throws Exception {
        pickBoard(boardName);
        // Categories appear only once filter_ui is visible and its list has filled from the
        // server; the first one is then clicked.
        ListView types = (ListView) view(R.id.filter_area);
        waitFor(() -> view(R.id.filter_ui).getVisibility() == View.VISIBLE && types.getAdapter().getCount() > 0);
        types.performItemClick(types.getAdapter().getView(0, null, types), 0, 0);
    }

    private void pickBoard(String boardName) throws Exception {
        tap(view(R.id.editor_text));
        // Tapping the label starts the picker for a result; the intent must name
        // PluginActivityRoot, and the picker's fragment is then opened from that same intent.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PluginActivityRoot.class.getName(), picker.getComponent().getClassName());
        Fragment page = openPlugin(picker, "EditorCategoryFragment");
        Activity boards = page.getActivity();
        // waitFor hands back the lambda's value; the null returned while the list is empty keeps
        // it polling.
        ListView groups = waitFor(() -> {
            ListView list = (ListView) page.getView().findViewById(android.R.id.list);
            return list.getAdapter().getCount() > 0 ? list : null;
        });
        View board = null;
        // Each group row holds its boards in a view tagged editor_flowlayout. The scan stops after
        // the group where the name matched, and within that group the last match wins. If no name
        // matches, board stays null when it is tapped.
        for (int i = 0; i < groups.getAdapter().getCount() && board == null; i++) {
            ViewGroup flow = (ViewGroup) shownRow(groups, i).findViewWithTag("editor_flowlayout");
            for (int j = 0; j < flow.getChildCount(); j++) {
                if (((TextView) flow.getChildAt(j).findViewById(R.id.editor_category_title)).getText().toString().equals(boardName)) {
                    board = flow.getChildAt(j);
                }
            }
        }
        tap(board);
        // The tap finishes the picker; its result is handed to the editor with the original
        // request intent.
        assertTrue(boards.isFinishing());
        shadowOf(activity).receiveResult(picker, shadowOf(boards).getResultCode(), shadowOf(boards).getResultIntent());
    }

    /** A picture chosen in the gallery, as the picture button asks for it. */
    private Uri pickPicture() throws Exception {
        // newFile creates an empty file, so the copy needs REPLACE_EXISTING or it fails because
        // the target exists.
        File picture = folder.newFile("picture.png");
        Files.copy(new File(ForumServer.PLACEHOLDER_IMAGE).toPath(), picture.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        tap(view(R.id.compose_toolsbar_media_picture));
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        Uri uri = Uri.fromFile(picture);
        // The gallery's answer is given as RESULT_OK with the file's URI as data.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
        return uri;
    }

    private static JsonObject thread(String subject) {
        return TestSupport.serverRecord("threads", "subject", subject);
    }

    @Test
    public void boardAndCategoryArePickedFromTheServersBoards() throws Exception {
        chooseBoard("Phone news");

        assertEquals("Phone news - News >", ((TextView) view(R.id.editor_text)).getText().toString());
        // the server's other category of the board is not allowed, so it isn't offered
        assertEquals(1, ((ListView) view(R.id.filter_area)).getAdapter().getCount());
    }

    /** A long press on the label opens the board picker once: the press takes the touch, so no click follows. */
    @Test
    public void aLongPressOnTheBoardLabelOpensThePickerOnce() throws Exception {
        View label = view(R.id.editor_text);
        long down = android.os.SystemClock.uptimeMillis();
        // The down event, then the long-press timeout plus 100 ms of main-looper time, then the up
        // event, so the long press fires before the finger lifts.
        label.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(android.view.ViewConfiguration.getLongPressTimeout() + 100));
        label.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(PluginActivityRoot.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // A second query finds nothing, proving only one picker was started.
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void bodyTakesTheChosenColourAndThePickedPicture() throws Exception {
        tap(view(R.id.compose_toolsbar_media_color));
        ViewGroup bottom = (ViewGroup) view(R.id.editor_bottom);
        // The colour panel is editor_bottom's second child. The body gets focus before the panel's
        // second child is tapped, so the colour applies to the text appended after it.
        ViewGroup panel = (ViewGroup) bottom.getChildAt(1);
        mailEditor().innerGetEditText().requestFocus();
        tap(panel.getChildAt(1));
        mailEditor().innerGetEditText().append("Red words here");
        Uri picture = pickPicture();

        String html = mailEditor().getHtml();
        assertFalse(panel.isAttachedToWindow());
        // The HTML must carry the colour's hex value, the typed words and the picture's URI;
        // picking a colour also detaches the panel.
        assertTrue(html, html.toLowerCase().contains("f8375b"));
        assertTrue(html, html.contains("Red words here"));
        assertTrue(html, html.contains(picture.toString()));
    }

    @Test
    public void sentThreadWithItsPictureIsOnTheServer() throws Exception {
        // The attachment count before sending lets the upload be counted as exactly one more.
        int attachments = ForumServer.start().data.getAsJsonArray("attachments").size();
        chooseBoard("Tips and help");
        ((EditText) view(R.id.text_title)).setText("My first photo");
        mailEditor().innerGetEditText().append("Taken this morning");
        pickPicture();

        // The send button is found by its tag on the plug-in screen's title bar.
        tap(activity.getTitleBar().findViewWithTag("title_bar_menu_send"));

        JsonObject sent = waitFor(() -> thread("My first photo"));
        waitFor(() -> "发帖成功!".equals(ShadowToast.getTextOfLatestToast()));
        // fid 3 is the board chosen above, the same board id the list below is opened with.
        assertEquals("3", sent.get("fid").getAsString());
        assertEquals("10001", sent.get("authorid").getAsString());
        assertTrue(sent.get("message").getAsString().contains("Taken this morning"));
        assertEquals(1, sent.getAsJsonArray("images").size());
        assertEquals(attachments + 1, ForumServer.start().data.getAsJsonArray("attachments").size());
        // After sending, the editor starts the thread viewer with the new tid and finishes itself.
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(sent.get("tid").getAsString(), viewer.getStringExtra("extra_tid"));
        assertTrue(activity.isFinishing());

        Intent board = new Intent(RuntimeEnvironment.getApplication(), com.xiaomi.bbs.activity.BbsNewsListActivity.class)
                .putExtra("extra_board_id", "3").putExtra("extra_board_name", "Tips and help");
        Activity list = Robolectric.buildActivity(com.xiaomi.bbs.activity.BbsNewsListActivity.class, board).setup().get();
        waitFor(() -> shows(list.getWindow().getDecorView(), "My first photo"));
    }

    /** Whether a text view in the tree shows this text. */
    private static boolean shows(View view, String text) {
        // A depth-first search over the view tree. Each group is measured and laid out at a fixed
        // 1080 by 4000 before its children are read, so that lists create their rows.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            group.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            group.layout(0, 0, 1080, 4000);
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void aBoardWithoutCategoriesForTheUserRefusesPosting() throws Exception {
        // Only pickBoard is used, since this board offers the member no categories; the refusal
        // toast shows and filter_ui stays GONE.
        pickBoard("Photography");

        waitFor(() -> "您无权限在该板块下发贴".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, view(R.id.filter_ui).getVisibility());
    }

    @Test
    public void leavingSavesTheDraftWhichReopensTheEditor() throws Exception {
        ((EditText) view(R.id.text_title)).setText("Half written");
        mailEditor().innerGetEditText().append("To be finished later");

        // Going back with an unsent title and body saves a draft, shows a toast and finishes the
        // screen.
        activity.onBackPressed();

        assertTrue(activity.isFinishing());
        assertEquals("已保存至草稿箱", ShadowToast.getTextOfLatestToast());
        String draft = null;
        // The draft is found among the default shared preferences by its title text; the last
        // matching value wins, and draft stays null if none matches.
        for (Object value : android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getAll().values()) {
            if (String.valueOf(value).contains("Half written")) draft = String.valueOf(value);
        }
        android.os.Bundle extras = new android.os.Bundle();
        // The saved string goes back under EXTRA_FROM_DRAFT; editor and activity are reassigned so
        // view() reads the reopened editor.
        extras.putString(RootFragment.EXTRA_FROM_DRAFT, draft);
        Intent intent = new UIHelper.PluginBuilder("100001", 1).withExtBundle(extras).build(RuntimeEnvironment.getApplication());
        editor = openPlugin(intent, "RootFragment");
        activity = (PluginActivityRoot) editor.getActivity();
        assertEquals("Half written", ((EditText) view(R.id.text_title)).getText().toString());
        assertTrue(mailEditor().getHtml().contains("To be finished later"));
    }

    @Test
    public void sendingIsRefusedWithoutTitleBodyOrCategory() throws Exception {
        // The checks come in order: title first, then body length ("Short", five characters, is
        // refused), then category. An unchanged thread count shows nothing was posted.
        int threads = ForumServer.start().data.getAsJsonArray("threads").size();
        View send = activity.getTitleBar().findViewWithTag("title_bar_menu_send");

        tap(send);
        assertEquals("您需要输入标题才能发布帖子哦！", ShadowToast.getTextOfLatestToast());
        ((EditText) view(R.id.text_title)).setText("Title");
        mailEditor().innerGetEditText().append("Short");
        tap(send);
        assertEquals("帖子内容不能少于6个字符哦！", ShadowToast.getTextOfLatestToast());
        mailEditor().innerGetEditText().append(", but long enough now");
        tap(send);
        assertEquals("您需要选择一个主题板块和分类哦！", ShadowToast.getTextOfLatestToast());
        assertEquals(threads, ForumServer.start().data.getAsJsonArray("threads").size());
    }
}
