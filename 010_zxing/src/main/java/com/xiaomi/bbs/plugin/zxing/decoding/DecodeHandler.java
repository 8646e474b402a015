/*
 * Decodes camera preview frames on whatever looper it is given and answers each frame with exactly
 * one message to the result handler. A DECODE message carries the frame's bytes as obj and its
 * width and height as arg1 and arg2, the layout requestPreviewFrame sends. The frame goes through
 * CameraManager's luminance source and a hybrid binarizer into the reader. One reader, configured
 * once with the hints from the constructor, is reused for every frame and reset after each
 * attempt.
 */
package com.xiaomi.bbs.plugin.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.xiaomi.bbs.plugin.zxing.camera.CameraManager;

import java.util.Map;

/**
 * Decodes preview frames on the decode thread and answers the result handler with
 * DECODE_SUCCEEDED (the Result, and the frame's thumbnail under BARCODE_BITMAP) or DECODE_FAILED.
 */
public final class DecodeHandler extends Handler {

    /**
     * DECODE is the only code this handler acts on; the other two are sent to resultHandler.
     */
    public static final int DECODE = 1;
    public static final int DECODE_SUCCEEDED = 2;
    public static final int DECODE_FAILED = 3;
    public static final String BARCODE_BITMAP = "barcode_bitmap";

    private final Handler resultHandler;
    private final MultiFormatReader reader = new MultiFormatReader();

    public DecodeHandler(Looper looper, Handler resultHandler, Map<DecodeHintType, Object> hints) {
        super(looper);
        this.resultHandler = resultHandler;
        reader.setHints(hints);
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == DECODE) {
            decode((byte[]) message.obj, message.arg1, message.arg2);
        }
    }

    private void decode(byte[] data, int width, int height) {
        PlanarYUVLuminanceSource source = CameraManager.get().buildLuminanceSource(data, width, height);
        Result result;
        try {
            // decodeWithState keeps the hints set in the constructor instead of replacing them on
            // each call.
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // A frame with no readable code yields a bare failure message, on which
            // CaptureActivityHandler asks for the next frame.
            Message.obtain(resultHandler, DECODE_FAILED).sendToTarget();
            return;
        } finally {
            // The reset runs after both success and failure, so nothing from one frame's attempt
            // carries over to the next.
            reader.reset();
        }
        Message message = Message.obtain(resultHandler, DECODE_SUCCEEDED, result);
        Bundle bundle = new Bundle();
        // The thumbnail is rendered from the same luminance source and wrapped as an ARGB bitmap,
        // so the result handler receives a picture of the frame along with the Result.
        bundle.putParcelable(BARCODE_BITMAP, Bitmap.createBitmap(source.renderThumbnail(),
                source.getThumbnailWidth(), source.getThumbnailHeight(), Bitmap.Config.ARGB_8888));
        message.setData(bundle);
        message.sendToTarget();
    }
}
