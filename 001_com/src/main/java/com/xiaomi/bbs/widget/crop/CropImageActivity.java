/*
 * onCreate decodes the picture named by the intent data, and any failure there ends the activity
 * at once with the error. The screen is built in code. mBitmap holds the decoded picture until
 * Done calls saveCrop. saveCrop reads the aspect extras that Crop.asSquare sets, cuts the centred
 * piece and writes it to the EXTRA_OUTPUT uri through the content resolver.
 */
package com.xiaomi.bbs.widget.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows the picture to crop with Cancel and Done. Done cuts the largest centred piece of the
 * asked aspect (the whole picture when none is asked), writes it as a JPEG to the output and
 * answers RESULT_OK with the output; a picture that can't be read or written answers
 * Crop.RESULT_ERROR with the error.
 */
public class CropImageActivity extends Activity {

    /**
     * This caps the longest side of the decoded bitmap; power-of-two sampling can land well under
     * it.
     */
    private static final int MAX_SIDE = 2048;

    private Bitmap mBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Any exception, from opening the uri or from data that isn't a picture, ends in
            // Crop.RESULT_ERROR.
            mBitmap = decode(getIntent().getData());
        } catch (Exception e) {
            finishWithError(e);
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(this);
        image.setImageBitmap(mBitmap);
        // With height 0 and weight 1, the image takes all the height the button row leaves.
        root.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout buttons = new LinearLayout(this);
        buttons.setGravity(Gravity.CENTER);
        Button cancel = new Button(this);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        Button done = new Button(this);
        done.setText(android.R.string.ok);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCrop();
            }
        });
        buttons.addView(cancel);
        buttons.addView(done);
        root.addView(buttons);
        setContentView(root);
    }

    private Bitmap decode(Uri source) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size, not the pixels. It uses up the stream, which is why
        // the stream is reopened for the real decode.
        options.inJustDecodeBounds = true;
        InputStream in = getContentResolver().openInputStream(source);
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        options.inSampleSize = 1;
        // The sample doubles until the longest side fits: for a 5000x3000 picture, 5000 and 2500
        // are still over 2048, so it stops at 4 and decodes about 1250x750.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        in = getContentResolver().openInputStream(source);
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            // decodeStream gives null for data it can't decode; throwing turns that into the error
            // result.
            if (bitmap == null) {
                throw new IllegalArgumentException("not a picture: " + source);
            }
            return bitmap;
        } finally {
            in.close();
        }
    }

    private void saveCrop() {
        Intent intent = getIntent();
        // Missing extras default to 0, which skips the aspect step and keeps the whole picture.
        int aspectX = intent.getIntExtra(Crop.EXTRA_ASPECT_X, 0);
        int aspectY = intent.getIntExtra(Crop.EXTRA_ASPECT_Y, 0);
        int w = mBitmap.getWidth();
        int h = mBitmap.getHeight();
        if (aspectX > 0 && aspectY > 0) {
            // Cross-multiplying compares w/h with aspectX/aspectY without fractions. With a square
            // asked, 1250x750 narrows to 750x750 at offset (250, 0), and 600x900 shortens to
            // 600x600 at offset (0, 150).
            if (w * aspectY > h * aspectX) {
                w = h * aspectX / aspectY;
            } else {
                h = w * aspectY / aspectX;
            }
        }
        Bitmap cropped = Bitmap.createBitmap(mBitmap, (mBitmap.getWidth() - w) / 2, (mBitmap.getHeight() - h) / 2, w, h);
        Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try {
            // A failure while opening, compressing or closing is caught below and reported as
            // Crop.RESULT_ERROR.
            OutputStream out = getContentResolver().openOutputStream(output);
            try {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            finishWithError(e);
            return;
        }
        // The output uri is sent back so the caller can read it with Crop.getOutput.
        setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        finish();
    }

    private void finishWithError(Exception e) {
        // The exception is passed as a Serializable extra, which Crop.getError casts back.
        setResult(Crop.RESULT_ERROR, new Intent().putExtra(Crop.EXTRA_ERROR, e));
        finish();
    }
}
