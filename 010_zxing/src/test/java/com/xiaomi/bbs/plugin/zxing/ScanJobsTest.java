/*
 * Runs the scan plug-in in Robolectric with its camera fed from an image file. showCamera draws a
 * QR code, or a blank picture, into a PNG and hands it to CameraDevice.setFrameFile. openScanner
 * launches the plug-in full screen without a header and fires the preview's surface callbacks so
 * scanning starts. Each test then waits for one outcome: a started thread screen, a result dialog
 * and its confirm action, the clipboard, or the history list and its clearing. The server is
 * started once for the class, and the frame file is cleared after each test.
 */
package com.xiaomi.bbs.plugin.zxing;

import static com.xiaomi.bbs.TestSupport.keepIdling;
import static com.xiaomi.bbs.TestSupport.openPlugin;
import static com.xiaomi.bbs.TestSupport.tap;
import static com.xiaomi.bbs.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.xiaomi.bbs.activity.UIHelper;
import com.xiaomi.bbs.plugin.PluginActivityRoot;
import com.xiaomi.bbs.plugin.zxing.camera.CameraDevice;

import forumserver.ForumServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** The scan plug-in, opened as the home tab opens it ("800001", full screen, no header). */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ScanJobsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void startServer() {
        // One server serves every test in the class.
        ForumServer.start();
    }

    @After
    public void noFrames() {
        // Clearing the frame file keeps one test's picture from reaching the next test's camera.
        CameraDevice.setFrameFile(null);
    }

    /** Puts a picture before the camera: the code of text, or nothing when text is null. */
    private void showCamera(String text) throws Exception {
        // The 300-pixel code is drawn at an offset of 50, leaving a light margin on every side.
        // For example, pixel (60, 70) takes the code's module at (10, 20). Dark and light are
        // near-black and near-white grey, not pure colours.
        BufferedImage picture = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
        BitMatrix code = text == null ? null : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 400; x++) {
                boolean dark = code != null && x >= 50 && y >= 50 && x < 350 && y < 350 && code.get(x - 50, y - 50);
                picture.setRGB(x, y, dark ? 0x202020 : 0xf0f0f0);
            }
        }
        // The temporary folder rule deletes the file after the test.
        File file = folder.newFile();
        ImageIO.write(picture, "png", file);
        CameraDevice.setFrameFile(file);
    }

    /** Opens the scanner and gives its preview the surface that the system makes. */
    private PluginActivityRoot openScanner() throws Exception {
        Bundle args = new Bundle();
        // Flags and mask are both FLAG_FULLSCREEN, so that bit is set on the window; the first
        // test checks it.
        args.putInt("extra_window_flags", WindowManager.LayoutParams.FLAG_FULLSCREEN);
        args.putInt("extra_window_mask", WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Intent intent = new UIHelper.PluginBuilder("800001", 8).noHeader().withExtBundle(args)
                .build(RuntimeEnvironment.getApplication());
        ScanFragment scan = openPlugin(intent, "ScanFragment");
        // The fragment's view is only reached once the fragment is resumed.
        waitFor(() -> scan.isResumed());
        SurfaceView preview = (SurfaceView) scan.getView().findViewById(R.id.preview_view);
        // Robolectric's fake surface holder never creates a surface by itself, so each registered
        // callback's surfaceCreated is called by hand to make the scanner proceed as it would on a
        // device.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        return (PluginActivityRoot) scan.getActivity();
    }

    private static ZxingResultFragment resultDialog(PluginActivityRoot activity) throws Exception {
        // The tag is the one DecodeUtil shows its result dialog under.
        return waitFor(() -> (ZxingResultFragment) activity.getSupportFragmentManager().findFragmentByTag("zxing_result"));
    }

    @Test
    public void scannedThreadLinkOpensTheThread() throws Exception {
        showCamera("http://bbs.xiaomi.cn/t-101");
        PluginActivityRoot activity = openScanner();
        // noHeader hides the title bar.
        assertEquals(View.GONE, activity.getTitleBar().getVisibility());
        assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // A thread link is routed to the thread screen, with the id after "t-" as the extra:
        // "t-101" gives "101".
        Intent thread = waitFor(() -> shadowOf(activity).getNextStartedActivity());

        assertEquals("com.xiaomi.bbs.activity.ForumViewerActivity", thread.getComponent().getClassName());
        assertEquals("101", thread.getStringExtra("extra_tid"));
    }

    @Test
    public void webAddressOpensInTheBrowserOnConfirm() throws Exception {
        showCamera("www.example.com/page");
        PluginActivityRoot activity = openScanner();

        View dialog = resultDialog(activity).getView();
        // A web address gets the link dialog, showing the text exactly as scanned.
        assertEquals("是否打开该链接", ((TextView) dialog.findViewById(R.id.zxing_result_dialog_main_title)).getText().toString());
        assertEquals("www.example.com/page", ((TextView) dialog.findViewById(R.id.zxing_result_dialog_content)).getText().toString());
        tap(dialog.findViewById(R.id.zxing_result_dialog_confirm));

        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.example.com/page", browser.getDataString());
    }

    @Test
    public void unreadableFrameKeepsScanningAndTextIsCopied() throws Exception {
        showCamera(null);
        PluginActivityRoot activity = openScanner();
        // A blank frame fails to decode and the scanner asks again; after half a second no dialog
        // exists.
        keepIdling(500);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("zxing_result"));

        // The picture is swapped while the scanner is still asking for frames, and the test relies
        // on the next frame showing the new code.
        showCamera("Meet at the shop at 10");
        View dialog = resultDialog(activity).getView();
        assertEquals("文本", ((TextView) dialog.findViewById(R.id.zxing_result_dialog_main_title)).getText().toString());
        // For plain text, confirming copies the text to the clipboard.
        tap(dialog.findViewById(R.id.zxing_result_dialog_confirm));

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Meet at the shop at 10", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void historyListsEachResultAndClears() throws Exception {
        showCamera("Meet at the shop at 10");
        PluginActivityRoot activity = openScanner();
        // The dialog is dismissed so the history button underneath can be tapped.
        resultDialog(activity).dismiss();
        Fragment scan = activity.getSupportFragmentManager().findFragmentByTag("ScanFragment");

        tap(scan.getView().findViewById(R.id.history));
        HistoryFragment history = waitFor(() -> {
            // The history fragment replaces the scan screen in the primary container; the wait
            // also requires rows, since the list fills after the fragment is added.
            Fragment f = activity.getSupportFragmentManager().findFragmentById(android.R.id.primary);
            return f instanceof HistoryFragment && ((HistoryFragment) f).getListAdapter().getCount() > 0 ? (HistoryFragment) f : null;
        });
        ListView list = history.getListView();
        assertEquals("Meet at the shop at 10", list.getAdapter().getItem(0));

        // The title bar's right text clears the history, after which the empty list is hidden.
        tap(activity.getRightTv());

        waitFor(() -> list.getVisibility() == View.GONE);
    }
}
