/*
 * Checks the scan path end to end under Robolectric: a test draws a picture, saves it as a PNG
 * that CameraDevice serves as the preview frame, asks CameraManager to send that frame to
 * DecodeHandler, and waits for whatever message the decoder posts to the result handler. Setup
 * must run in order: init, open the driver and start the preview before the two HandlerThreads and
 * the DecodeHandler are built on their loopers.
 */
package com.xiaomi.bbs.plugin.zxing.decoding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.xiaomi.bbs.plugin.zxing.camera.CameraDevice;
import com.xiaomi.bbs.plugin.zxing.camera.CameraManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.EnumMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/** A camera frame goes through CameraManager to the decoder, which answers with the code or a failure. */
@RunWith(RobolectricTestRunner.class)
public class DecodeHandlerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Filled on the result thread and read on the test thread, so a blocking queue lets the test
     * wait for an answer across threads.
     */
    private final BlockingQueue<Message> answers = new LinkedBlockingQueue<>();
    private HandlerThread decodeThread;
    private HandlerThread resultThread;
    private DecodeHandler decodeHandler;

    @Before
    public void openCamera() throws Exception {
        CameraManager.init(RuntimeEnvironment.getApplication());
        CameraManager.get().openDriver(null);
        CameraManager.get().startPreview();
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        resultThread = new HandlerThread("result");
        resultThread.start();
        Handler resultHandler = new Handler(resultThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                // The looper recycles a message once handleMessage returns, so a copy is queued
                // and its what and obj are still there when the test reads it.
                answers.add(Message.obtain(message));
            }
        };
        // An empty EnumMap passes no decode hints.
        decodeHandler = new DecodeHandler(decodeThread.getLooper(), resultHandler, new EnumMap<DecodeHintType, Object>(DecodeHintType.class));
    }

    @After
    public void closeCamera() {
        decodeThread.quit();
        resultThread.quit();
        CameraManager.get().release();
        // Clears the frame file that scan set, so no later test is served this test's picture.
        CameraDevice.setFrameFile(null);
    }

    private Message scan(BufferedImage picture) throws Exception {
        // TemporaryFolder deletes the file after the test; newFile fails if the name already
        // exists, so scan can be called only once per test.
        File file = folder.newFile("frame.png");
        ImageIO.write(picture, "png", file);
        CameraDevice.setFrameFile(file);
        // Asks for the next preview frame to go to decodeHandler under DECODE; the decoder's
        // answer then arrives on resultThread.
        CameraManager.get().requestPreviewFrame(decodeHandler, DecodeHandler.DECODE);
        // poll gives null after 20 seconds, which the assertion turns into a failure instead of a
        // hung test.
        Message answer = answers.poll(20, TimeUnit.SECONDS);
        assertNotNull("no answer from the decoder", answer);
        return answer;
    }

    @Test
    public void qrCodeInTheFrameIsDecoded() throws Exception {
        BitMatrix code = new QRCodeWriter().encode("http://bbs.xiaomi.cn/t-101", BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage picture = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 400; x++) {
                // The 300×300 code sits at offset 50, which leaves a 50-pixel light margin on
                // every side: pixel (50,50) reads code cell (0,0) and pixel (349,349) reads cell
                // (299,299).
                boolean dark = x >= 50 && y >= 50 && x < 350 && y < 350 && code.get(x - 50, y - 50);
                // Dark grey on light grey rather than pure black on white.
                picture.setRGB(x, y, dark ? 0x202020 : 0xf0f0f0);
            }
        }

        Message answer = scan(picture);

        assertEquals(DecodeHandler.DECODE_SUCCEEDED, answer.what);
        assertEquals("http://bbs.xiaomi.cn/t-101", ((Result) answer.obj).getText());
        assertEquals(BarcodeFormat.QR_CODE, ((Result) answer.obj).getBarcodeFormat());
    }

    @Test
    public void frameWithoutCodeFails() throws Exception {
        // A new TYPE_INT_RGB image has every pixel at zero, so the frame is plain black with no
        // code in it.
        Message answer = scan(new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB));

        assertEquals(DecodeHandler.DECODE_FAILED, answer.what);
    }
}
