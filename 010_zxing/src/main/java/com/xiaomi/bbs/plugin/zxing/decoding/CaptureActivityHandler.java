package com.xiaomi.bbs.plugin.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.xiaomi.bbs.plugin.zxing.ScanFragment;
import com.xiaomi.bbs.plugin.zxing.camera.CameraManager;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * Runs the scan: starts the preview and a decode thread, asks for a frame, and asks again after
 * each frame that holds no code. A decoded code goes to the fragment and ends the scan.
 */
public final class CaptureActivityHandler extends Handler {

    private final ScanFragment fragment;
    private final HandlerThread decodeThread;
    private final DecodeHandler decodeHandler;

    public CaptureActivityHandler(ScanFragment fragment, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        this.fragment = fragment;
        // An empty or null format list adds no POSSIBLE_FORMATS hint, so it never narrows the
        // formats the reader tries; a null character set likewise adds no hint.
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        if (decodeFormats != null && !decodeFormats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        }
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        // The thread must be started before getLooper, which gives null for a thread that isn't
        // alive.
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new DecodeHandler(decodeThread.getLooper(), this, hints);
        // The preview is started before the first frame is asked for.
        CameraManager.get().startPreview();
        requestFrame();
    }

    private void requestFrame() {
        fragment.drawViewfinder();
        CameraManager.get().requestPreviewFrame(decodeHandler, DecodeHandler.DECODE);
    }

    @Override
    public void handleMessage(Message message) {
        // Only DECODE_FAILED asks for another frame, so the first decoded code ends the loop; any
        // other message is ignored.
        if (message.what == DecodeHandler.DECODE_SUCCEEDED) {
            Bitmap barcode = message.getData().getParcelable(DecodeHandler.BARCODE_BITMAP);
            fragment.handleDecode((Result) message.obj, barcode);
        } else if (message.what == DecodeHandler.DECODE_FAILED) {
            requestFrame();
        }
    }

    /** Stops the preview and the decode thread, and drops the answers still queued. */
    public void quitSynchronously() {
        // Order matters: the preview stops first so no new frame reaches decodeHandler. Then the
        // decode thread is given up to 500 ms to end. Last, any answer it posted meanwhile is
        // removed, so handleDecode is not called after quitting.
        CameraManager.get().stopPreview();
        decodeThread.quit();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // The join is cut short, but the thread's interrupt status is kept for the caller.
            Thread.currentThread().interrupt();
        }
        removeMessages(DecodeHandler.DECODE_SUCCEEDED);
        removeMessages(DecodeHandler.DECODE_FAILED);
    }
}
